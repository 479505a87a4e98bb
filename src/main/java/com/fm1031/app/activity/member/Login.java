/*
 * Login screen: it checks that both fields are filled, sends an asynchronous login request, and on
 * success stores the credentials and returned user through UserHelper and finishes with RESULT_OK.
 * On failure the shared JsonHolder error handler reports the problem and the screen stays open for
 * another try.
 */
package com.fm1031.app.activity.member;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.czfw.app.R;
import com.fm1031.app.abase.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.User;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserHelper;
import com.fm1031.app.util.request.DataHull;
import com.fm1031.app.util.request.ErrorHandler.ErrorHandlerFactory;
import com.fm1031.app.util.request.RequestCallback;
import com.fm1031.app.util.request.RequestFactory;
import com.fm1031.app.widget.ToastFactory;

/**
 * 登录
 */
public class Login extends MyActivity {
    public static final String TAG = "Login";

    private EditText nameEt;
    private EditText pwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_v);
    }

    @Override
    public void initUi() {
        super.initUi();
        nameEt = (EditText) findViewById(R.id.login_name_et);
        pwdEt = (EditText) findViewById(R.id.login_pwd_et);
    }

    @Override
    public void initListener() {
        super.initListener();
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("登录");
    }

    private void login() {
        // Only the user name is trimmed; the password is sent exactly as typed, spaces included.
        final String userName = nameEt.getText().toString().trim();
        final String password = pwdEt.getText().toString();
        // Either field empty stops here with a toast, and no request is made.
        if (StringUtil.empty(userName) || StringUtil.empty(password)) {
            ToastFactory.toast(this, "请输入用户名和密码", "info");
            return;
        }
        RequestFactory.User.login(userName, password).requestAsync(new RequestCallback() {
            @Override
            public void onRequestComplete(DataHull datahull) {
                if (datahull.isRequestSuccess()) {
                    // Relies on the request's parser producing a JsonHolder<User>; json.data is
                    // passed on unchecked.
                    JsonHolder<User> json = (JsonHolder<User>) datahull.getParsedData();
                    // 保存登录信息
                    UserHelper.saveLogin(userName, password, json.data);
                    // No data intent is attached, so callers learn only that login succeeded.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ErrorHandlerFactory.typeJsonHolder().handleError(datahull);
                }
            }
        });
    }
}
