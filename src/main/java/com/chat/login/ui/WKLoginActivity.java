/*
 * Signs in from the form. login checks the fields and sends them with the loading popup shown. On
 * success it stores the account, tells the application that a user is signed in, and opens the
 * next screen; on failure it shows the server's message.
 */
package com.chat.login.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.AccountManager;
import com.chat.base.entity.UserInfoEntity;
import com.chat.login.service.LoginModel;
import com.chat.uikit.TabActivity;
import com.chat.uikit.UIKitApplication;
import com.test.demo2.R;

import app.network.ApiCallback;
import databinding.ActLoginBinding;

/** Signing in with a user name and password; then the profile completion or the home. */
public class WKLoginActivity extends WKBaseActivity<ActLoginBinding> {

    @Override
    protected ActLoginBinding getViewBinding() {
        return ActLoginBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initListener() {
        wkVBinding.loginBtn.setOnClickListener(v -> login());
        wkVBinding.thirdLoginTv.setOnClickListener(v -> startActivity(new Intent(this, ThirdLoginActivity.class)));
    }

    private void login() {
        String username = wkVBinding.usernameEt.getText().toString().trim();
        // The password is not trimmed, so any spaces in it are kept; only the user name is
        // trimmed.
        String password = wkVBinding.passwordEt.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showToast(R.string.login_input_empty);
            return;
        }
        loadingPopup.show();
        LoginModel.getInstance().login(username, password, new ApiCallback<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity user) {
                loadingPopup.dismiss();
                // Saved first: the profile completion screen reads the stored user back when it
                // saves the name.
                AccountManager.getInstance().saveLoginInfo(user);
                UIKitApplication.getInstance().onLoggedIn();
                // A null or empty name leads to profile completion; any other name goes straight
                // to the home.
                Class<?> next = TextUtils.isEmpty(user.name) ? PerfectUserInfoActivity.class : TabActivity.class;
                startActivity(new Intent(WKLoginActivity.this, next));
                // finish takes the login screen off the back stack.
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                loadingPopup.dismiss();
                showToast(msg);
            }
        });
    }
}
