/*
 * Collects a pay password as a series of full entries on a TxPwdInputView, then asks WalletModel
 * to set it or change it. The "mode" extra picks the flow: "change" takes the current, new and
 * confirm entries, and any other value takes new and confirm. Each finished entry is stored, the
 * step advances, updateHint swaps the prompt and the input is cleared. The last entry sends the
 * request. A failure clears every stored entry and returns to step one, and a success returns
 * RESULT_OK and closes.
 */
package com.chat.uikit.wallet;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseActivity;

import databinding.TxPasswordBinding;

import app.network.ApiCallback;

import wallet.WalletModel;

import res.StringRes;

public class TxPasswordActivity extends WKBaseActivity<TxPasswordBinding> {

    /**
     * Any value other than "change", including a missing extra, runs the set flow.
     */
    private String mode = "set";
    /**
     * The entry expected next: 1 to 3 in change mode, 1 to 2 in set mode. Only onPasswordComplete
     * advances it, and only resetInput sets it back to 1.
     */
    private int step = 1;
    /**
     * The new password: the step 1 entry in set mode and the step 2 entry in change mode.
     */
    private String pendingPassword;
    /**
     * The current password, filled only in change mode.
     */
    private String firstPassword;

    @Override
    protected TxPasswordBinding getViewBinding() {
        return TxPasswordBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        mode = getIntent().getStringExtra("mode");
        if (mode == null) {
            mode = "set";
        }
        wkVBinding.pwdInputView.setOnCompleteListener(this::onPasswordComplete);
        wkVBinding.sendCodeTv.setOnClickListener(this::onSendCodeClick);
        updateHint();
        // The keyboard is also reopened each time the window regains focus.
        wkVBinding.pwdInputView.openKeyboard();
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.pay_password_title);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            wkVBinding.pwdInputView.openKeyboard();
        }
    }

    private void onPasswordComplete(String password) {
        if ("change".equals(mode)) {
            if (step == 1) {
                firstPassword = password;
                step = 2;
                updateHint();
                wkVBinding.pwdInputView.reset();
            } else if (step == 2) {
                pendingPassword = password;
                step = 3;
                updateHint();
                wkVBinding.pwdInputView.reset();
            } else {
                // The entries go in the order current, new, confirm. Both new entries are sent
                // without being compared here.
                changePassword(firstPassword, pendingPassword, password);
            }
        } else {
            if (step == 1) {
                pendingPassword = password;
                step = 2;
                updateHint();
                wkVBinding.pwdInputView.reset();
            } else {
                // The first entry and this confirming entry are sent together without a local
                // comparison.
                setPassword(pendingPassword, password);
            }
        }
    }

    private void setPassword(String newPwd, String confirmPwd) {
        WalletModel.sharedInstance().setPayPassword(newPwd, confirmPwd, new ApiCallback<JSONObject>() {
            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
                // Clearing everything on failure means the user starts again from the first
                // prompt, including the current password in change mode.
                resetInput();
            }

            @Override
            public void onSuccess(JSONObject data) {
                showToast(getString(StringRes.pay_password_set));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void changePassword(String oldPwd, String newPwd, String confirmPwd) {
        WalletModel.sharedInstance().changePassword(oldPwd, newPwd, confirmPwd, new ApiCallback<JSONObject>() {
            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
                resetInput();
            }

            @Override
            public void onSuccess(JSONObject data) {
                showToast(getString(StringRes.pay_password_changed));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void onSendCodeClick(View v) {
        // Only sends the code request. The callback's toasts are the only feedback.
        WalletModel.sharedInstance().sendPayPasswordCode(new SendCodeCallback(this));
    }

    private void resetInput() {
        step = 1;
        pendingPassword = null;
        firstPassword = null;
        updateHint();
        wkVBinding.pwdInputView.reset();
    }

    /**
     * The prompt comes from mode and step, e.g. change mode step 2 asks for the new password while
     * set mode step 2 asks to confirm. Each call also hides sendCodeTv.
     */
    private void updateHint() {
        int hintRes;
        if ("change".equals(mode)) {
            if (step == 1) {
                hintRes = StringRes.enter_current_pay_password;
            } else if (step == 2) {
                hintRes = StringRes.enter_new_pay_password;
            } else {
                hintRes = StringRes.confirm_pay_password;
            }
        } else {
            if (step == 1) {
                hintRes = StringRes.enter_new_pay_password;
            } else {
                hintRes = StringRes.confirm_pay_password;
            }
        }
        wkVBinding.hintTv.setText(hintRes);
        wkVBinding.sendCodeTv.setVisibility(View.GONE);
    }
}
