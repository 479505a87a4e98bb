/*
 * Base activity: each screen registers in BaseApp's activity map on create and unregisters on
 * destroy, and its setup runs from setContentView rather than onCreate, so subclasses call
 * setContentView once in onCreate and override the hooks. The shared navigation bar is wired only
 * where the layout has its ids: the title from an extra, the left button to back, the right button
 * to rightBtnClick. Subclass fields marked @ViewInject are filled by reflection right after
 * inflation, before any data hook reads them.
 */
package com.fm1031.app.abase;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.czfw.app.R;
import com.fm1031.app.util.StringUtil;
import com.zm.ahedy.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * 界面基类. setContentView 依次执行: doConfig, (EventBus 注册), doBeforSetUI, 布局与 @ViewInject 注入,
 * doGetBundleData, initUi, initListener, initData
 */
public class MyActivity extends FragmentActivity {

    /** 为 true 时注册 EventBus (在 doConfig 中设置) */
    protected boolean isUseEventBus;

    /** 标题, 来自 extra "nav_title_str" */
    protected String navTitleStr;

    protected TextView navTitleTv;
    protected View navLeftBtn;
    protected TextView navRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same key is removed again in onDestroy.
        BaseApp.mApp.getAppManager().putActivity(getClass().getSimpleName(), this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Runs first so a subclass can set isUseEventBus before the check below.
        doConfig();
        if (isUseEventBus) {
            EventBus.getDefault().register(this);
        }
        doBeforSetUI();
        super.setContentView(layoutResID);
        // Must follow super.setContentView, since findViewById returns null before the layout is
        // inflated.
        injectViews();
        doGetBundleData();
        initUi();
        afterInitUi();
        initListener();
        initData();
        afterInitData();
    }

    public void doConfig() {
    }

    public void doBeforSetUI() {
    }

    public void doGetBundleData() {
        // Null when the extra is absent; initUi then keeps the layout's own title text.
        navTitleStr = getIntent().getStringExtra("nav_title_str");
    }

    public void initUi() {
        navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
        navLeftBtn = findViewById(R.id.nav_left_btn);
        navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
        // Any of the three nav views may be null when the layout lacks that id, so every later use
        // is guarded.
        if (navTitleTv != null && !StringUtil.empty(navTitleStr)) {
            navTitleTv.setText(navTitleStr);
        }
    }

    /**
     * Package-private, so only classes in this package can override it, like afterInitData.
     */
    void afterInitUi() {
    }

    public void initListener() {
        if (navRightBtn != null) {
            navRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightBtnClick(v);
                }
            });
        }
        if (navLeftBtn != null) {
            navLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void initData() {
    }

    void afterInitData() {
    }

    protected void rightBtnClick(View v) {
    }

    /** @ViewInject: 按 id 找控件, click 非空时点击调用同名 public 方法 (参数 View) */
    private void injectViews() {
        // Walks from the concrete class up to, but not including, MyActivity, so only subclass
        // fields are scanned and MyActivity's own fields are never injected.
        for (Class<?> c = getClass(); c != MyActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                try {
                    View view = findViewById(inject.id());
                    field.setAccessible(true);
                    // An id missing from the layout leaves the field null and registers no click.
                    field.set(this, view);
                    if (view != null && inject.click().length() > 0) {
                        // getMethod finds only public methods, inherited ones included, taking
                        // exactly one View; anything else throws here and makes setContentView
                        // fail with a RuntimeException.
                        final Method method = getClass().getMethod(inject.click(), View.class);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    method.invoke(MyActivity.this, v);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same flag as registration, so it must not change after setContentView.
        if (isUseEventBus) {
            EventBus.getDefault().unregister(this);
        }
        BaseApp.mApp.getAppManager().removeActivity(getClass().getSimpleName(), this);
        super.onDestroy();
    }
}
