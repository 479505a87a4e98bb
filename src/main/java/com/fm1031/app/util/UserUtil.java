package com.fm1031.app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.activity.member.Login;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;
import com.google.gson.Gson;

/**
 * 当前用户: 以 JSON 保存在 kv 的 "user" 中, 密码以 Base64 保存在 "password" 中
 */
public class UserUtil {

    private static final String TAG = UserUtil.class.getSimpleName();

    /** 读取保存的用户到 MobileUser */
    public static void initUser() {
        String json = BaseApp.mApp.kv.getString("user", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                MobileUser.getInstance().convertToThis(new Gson().fromJson(json, MobileUser.class));
            } catch (RuntimeException e) {
                Log.e(TAG, "bad saved user: " + e);
            }
        }
    }

    /** 未登录时打开登录界面 */
    public static boolean isUserLogin(Context context) {
        if (!isUserLogin()) {
            context.startActivity(new Intent(context, Login.class));
            return false;
        }
        return true;
    }

    public static boolean isUserLogin() {
        if (MobileUser.getInstance().id == 0) {
            initUser();
        }
        return MobileUser.getInstance().id != 0;
    }

    public static boolean isMyself(int userId) {
        return userId != 0 && userId == MobileUser.getInstance().id;
    }

    public static void savePwd(String password) {
        BaseApp.mApp.kv.put("password", Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
        BaseApp.mApp.kv.commit();
    }

    public static String decodePwd(Context context) {
        return new String(Base64.decode(BaseApp.mApp.kv.getString("password", ""), Base64.NO_WRAP));
    }

    public static void saveUserSerializableStr(User user) {
        BaseApp.mApp.kv.put("user", new Gson().toJson(user));
        BaseApp.mApp.kv.commit();
    }
}
