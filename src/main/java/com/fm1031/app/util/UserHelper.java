package com.fm1031.app.util;

import android.app.Activity;
import android.text.TextUtils;

import com.ahedy.app.im.util.MD5;
import com.fm1031.app.abase.BaseApp;
import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;

import de.greenrobot.event.EventBus;

/**
 * 用保存的用户名和密码重新登录, 结果通过 EventBus 发出: 成功 UserUpdateEvent, 失败 String
 */
public class UserHelper {

    private static final UserHelper instance = new UserHelper();

    public static UserHelper getInstance() {
        return instance;
    }

    public void autoLogin(Activity activity) {
        final String userName = BaseApp.mApp.kv.getString("userName", "");
        final String password = UserUtil.decodePwd(activity);
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            EventBus.getDefault().post("请重新登录");
            return;
        }
        RequestFactory.User.login(userName, password).requestAsync(new RequestCallback() {
            @Override
            public void onRequestComplete(DataHull dataHull) {
                @SuppressWarnings("unchecked")
                JsonHolder<User> json = (JsonHolder<User>) dataHull.getParsedData();
                if (dataHull.isRequestSuccess() && json.data != null) {
                    saveLogin(userName, password, json.data);
                    EventBus.getDefault().post(new UserUpdateEvent(json.data));
                } else {
                    EventBus.getDefault().post(json == null || json.msg == null ? "" : json.msg);
                }
            }
        });
    }

    /** 保存登录结果: 用户, 用户名和密码, 解密后的 token (同 PubQuestion_lx.autoLogin) */
    public static void saveLogin(String userName, String password, User user) {
        MobileUser mobileUser = MobileUser.getInstance();
        mobileUser.convertToThis(user);
        UserUtil.saveUserSerializableStr(user);
        UserUtil.savePwd(password);
        BaseApp.mApp.kv.put("userName", userName);
        BaseApp.mApp.kv.put("short_dev_num", AESHelper.getDecryptStr(MD5.getMD5Str(password).toLowerCase(), mobileUser.token));
        BaseApp.mApp.kv.put("s_token", mobileUser.shortDevNum);
        BaseApp.mApp.kv.commit();
    }
}
