package com.fm1031.app.util;

import android.app.Activity;
import android.os.Handler;

import com.fm1031.app.event.UserUpdateEvent;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * 修改用户信息: 成功后保存用户并发出 UserUpdateEvent, 失败时 handler 收到 what=0
 */
public class ModifyUserInfoHelper {

    public static void changeUserInfo(Activity activity, final HashMap<String, String> params, final Handler handler) {
        RequestFactory.User.modify(params).requestAsync(new RequestCallback() {
            @Override
            public void onRequestComplete(DataHull dataHull) {
                if (dataHull.isRequestSuccess()) {
                    MobileUser user = MobileUser.getInstance();
                    user.convertToThis(((JsonHolder<User>) dataHull.getParsedData()).data);
                    UserUtil.saveUserSerializableStr(user);
                    EventBus.getDefault().post(new UserUpdateEvent(user));
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }
}
