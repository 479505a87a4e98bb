package com.fm1031.app.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fm1031.app.abase.BaseApp;

public class ViewUtils {

    public static int getColor(int colorRes) {
        return BaseApp.mApp.getResources().getColor(colorRes);
    }

    public static void setKeyboardVisible(View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        setKeyboardVisible(view, true);
    }

    /** 禁用导航栏右侧按钮 */
    public static void setNavRightBtnUnable(View view) {
        view.setEnabled(false);
        view.setAlpha(0.5f);
    }

    public static void setNavRightBtnAble(View view) {
        view.setEnabled(true);
        view.setAlpha(1f);
    }

    public static void putCursorAfterLastSymbol(EditText editText) {
        editText.setSelection(editText.getText().length());
    }
}
