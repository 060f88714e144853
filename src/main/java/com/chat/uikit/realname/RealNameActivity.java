/*
 * Shows the user's real-name verification status and opens the submission form when a new
 * submission is allowed. loadVerification fetches the status through BankCardApi, stores it in the
 * verification field and calls showStatus, which picks one of four layouts from the status string.
 * The fetch runs from initView and again from onResume, so coming back from the form shows the
 * latest server state. onSubmitClick reads the same field to decide whether the form may open.
 */
package com.chat.uikit.realname;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.WalletUi;

import databinding.ActivityRealNameBinding;

import app.network.ApiCallback;

import res.StringRes;

import api.BankCardApi;

import verification.VerificationInfo;

/**
 * Entry point for real-name verification. Shows current status and provides a
 * button to submit new verification.
 */
public class RealNameActivity extends WKBaseActivity<ActivityRealNameBinding> {

    /**
     * Last status returned by the server. It stays null until the first successful fetch, and a
     * failed fetch keeps the previous value instead of clearing it.
     */
    private VerificationInfo verification;

    @Override
    protected ActivityRealNameBinding getViewBinding() {
        return ActivityRealNameBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.realNameTitle);
    }

    @Override
    protected void initView() {
        WalletUi.applyButtonStyle(wkVBinding.submitBtn);
        wkVBinding.submitBtn.setOnClickListener(v -> onSubmitClick(v));
        WalletUi.applyCardStyle(wkVBinding.statusCard);
        loadVerification();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the status after the submission form finishes, not only on
        // first display.
        loadVerification();
    }

    private void onSubmitClick(View v) {
        // The form opens when the status is unknown (null because the fetch failed or has not
        // returned yet), unverified or rejected. Approved or pending returns without doing
        // anything, and showStatus also hides the button for those two states.
        if (verification != null && !verification.isUnverified() && !verification.isRejected()) {
            return;
        }
        startActivity(new Intent(this, RealNameSubmitActivity.class));
    }

    private void loadVerification() {
        // The spinner is hidden in both callbacks, so it does not stay up after a reply.
        wkVBinding.loadingView.setVisibility(View.VISIBLE);
        BankCardApi.getInstance().fetchVerification(new ApiCallback<VerificationInfo>() {
            @Override
            public void onSuccess(VerificationInfo data) {
                wkVBinding.loadingView.setVisibility(View.GONE);
                verification = data;
                showStatus();
            }

            @Override
            public void onFail(int code, String msg) {
                wkVBinding.loadingView.setVisibility(View.GONE);
                // Only a toast is shown: the views keep whatever showStatus last drew.
                showToast(msg);
            }
        });
    }

    private void showStatus() {
        // A null reply is replaced by an empty object so the code below can read its fields. Its
        // null status then selects the unverified layout.
        if (verification == null) {
            verification = new VerificationInfo();
        }

        String status = verification.status != null ? verification.status : "unverified";
        // Each branch sets the visibility of all four detail views and of the button, because a
        // reload can move from one status to another and the earlier branch's visibility would
        // otherwise remain. Any unrecognised status string falls to the default branch.
        switch (status) {
            case "approved":
                wkVBinding.statusTitleTv.setText(StringRes.statusApprovedTitle);
                wkVBinding.statusDescTv.setText(StringRes.statusApprovedDesc);
                // Show name
                wkVBinding.nameTv.setVisibility(verification.realName != null && !verification.realName.isEmpty() ? View.VISIBLE : View.GONE);
                // The text is set even when the view is hidden. A null or empty name gives just
                // the label followed by a space.
                wkVBinding.nameTv.setText(getString(StringRes.nameLabel) + " " + (verification.realName != null ? verification.realName : ""));
                // Show ID
                wkVBinding.idCardTv.setVisibility(verification.idCardNumber != null && !verification.idCardNumber.isEmpty() ? View.VISIBLE : View.GONE);
                wkVBinding.idCardTv.setText(getString(StringRes.idCardLabel) + " " + (verification.idCardNumber != null ? verification.idCardNumber : ""));
                wkVBinding.pendingInfoTv.setVisibility(View.GONE);
                wkVBinding.rejectedInfoTv.setVisibility(View.GONE);
                wkVBinding.submitBtn.setVisibility(View.GONE);
                break;
            case "pending":
                wkVBinding.statusTitleTv.setText(StringRes.statusPendingTitle);
                wkVBinding.statusDescTv.setText(StringRes.statusPendingDesc);
                wkVBinding.nameTv.setVisibility(View.GONE);
                wkVBinding.idCardTv.setVisibility(View.GONE);
                // The pending layout reuses rejectReason as its extra info text and shows it only
                // when it is non-empty.
                wkVBinding.pendingInfoTv.setVisibility(verification.rejectReason != null && !verification.rejectReason.isEmpty() ? View.VISIBLE : View.GONE);
                wkVBinding.pendingInfoTv.setText(getString(StringRes.pendingInfoLabel) + " " + (verification.rejectReason != null ? verification.rejectReason : ""));
                wkVBinding.rejectedInfoTv.setVisibility(View.GONE);
                wkVBinding.submitBtn.setVisibility(View.GONE);
                break;
            case "rejected":
                wkVBinding.statusTitleTv.setText(StringRes.statusRejectedTitle);
                wkVBinding.statusDescTv.setText(StringRes.statusRejectedDesc);
                wkVBinding.nameTv.setVisibility(View.GONE);
                wkVBinding.idCardTv.setVisibility(View.GONE);
                wkVBinding.pendingInfoTv.setVisibility(View.GONE);
                wkVBinding.rejectedInfoTv.setVisibility(verification.rejectReason != null && !verification.rejectReason.isEmpty() ? View.VISIBLE : View.GONE);
                wkVBinding.rejectedInfoTv.setText(getString(StringRes.rejectedInfoLabel) + " " + (verification.rejectReason != null ? verification.rejectReason : ""));
                // Rejected and the default state are the only layouts that show the button, and
                // this one relabels it as a resubmit.
                wkVBinding.submitBtn.setVisibility(View.VISIBLE);
                wkVBinding.submitBtn.setText(StringRes.resubmitButton);
                break;
            default: // unverified
                wkVBinding.statusTitleTv.setText(StringRes.statusUnverifiedTitle);
                wkVBinding.statusDescTv.setText(StringRes.statusUnverifiedDesc);
                wkVBinding.nameTv.setVisibility(View.GONE);
                wkVBinding.idCardTv.setVisibility(View.GONE);
                wkVBinding.pendingInfoTv.setVisibility(View.GONE);
                wkVBinding.rejectedInfoTv.setVisibility(View.GONE);
                wkVBinding.submitBtn.setVisibility(View.VISIBLE);
                wkVBinding.submitBtn.setText(StringRes.startVerifyButton);
                break;
        }
    }
}
