/*
 * Saves a name for the signed-in user. save checks the trimmed input and sends it to the server
 * with the loading popup shown. On success it writes the name into the stored account and opens
 * the home. The popup is dismissed on both success and failure.
 */
package com.chat.login.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.AccountManager;
import com.chat.base.entity.UserInfoEntity;
import com.chat.login.service.LoginModel;
import com.chat.uikit.TabActivity;
import com.test.demo2.R;

import app.network.ApiCallback;
import databinding.ActPerfectUserInfoBinding;

/** Profile completion: a signed-in user without a name sets one, then goes home. */
public class PerfectUserInfoActivity extends WKBaseActivity<ActPerfectUserInfoBinding> {

    @Override
    protected ActPerfectUserInfoBinding getViewBinding() {
        return ActPerfectUserInfoBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.perfect_title);
    }

    @Override
    protected void initListener() {
        wkVBinding.saveBtn.setOnClickListener(v -> save());
    }

    private void save() {
        // Trimmed, so a name of only spaces counts as empty and is not sent.
        String name = wkVBinding.nameEt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.perfect_name_empty);
            return;
        }
        loadingPopup.show();
        LoginModel.getInstance().updateName(name, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                loadingPopup.dismiss();
                // The stored user is changed only after the server accepts the name, so a failed
                // call leaves the local account as it was.
                UserInfoEntity user = AccountManager.getInstance().getUserInfo();
                user.name = name;
                AccountManager.getInstance().saveLoginInfo(user);
                startActivity(new Intent(PerfectUserInfoActivity.this, TabActivity.class));
                // finish closes this screen, so Back from the home does not return here.
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                loadingPopup.dismiss();
                // The server's message is shown and nothing is saved, so the user can try again.
                showToast(msg);
            }
        });
    }
}
