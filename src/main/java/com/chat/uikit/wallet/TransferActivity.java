/*
 * Lets the user send an amount from the wallet to the user named by the to_uid and to_name extras.
 * loadAccount fills balance so that updateButtonState enables the button only for a positive
 * amount within it. A tap runs through tryConfirm, a confirm dialog, promptPasswordAndSubmit (a
 * fresh account check, then a password dialog) and finally submitTransfer. On success the form is
 * replaced by a result panel whose order number openTransferDetail later passes on, and submitting
 * blocks a second submission while a request is pending.
 */
package com.chat.uikit.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.entity.WalletAccount;
import com.chat.uikit.wallet.entity.WalletTransfer;

import app.network.ApiCallback;

import databinding.TransferBinding;

import wallet.WalletModel;

import res.DimenResources;
import res.StringRes;

public class TransferActivity extends WKBaseActivity<TransferBinding> {
    /**
     * Available balance in cents, null until loadAccount succeeds. While it is null,
     * updateButtonState skips the insufficient-balance check.
     */
    private Long balance;
    private String toUid;
    private boolean submitting;

    @Override protected TransferBinding getViewBinding() { return TransferBinding.inflate(getLayoutInflater()); }
    @Override protected void setTitle(TextView tvTitle) { tvTitle.setText(StringRes.transferTitle); }

    @Override
    protected void initView() {
        toUid = getIntent().getStringExtra("to_uid");
        String toName = getIntent().getStringExtra("to_name");

        wkVBinding.avatarView.setSizeDimen(DimenResources.avatar_size);
        if (toUid != null && !toUid.isEmpty()) {
            wkVBinding.avatarView.showAvatar(toUid, (byte) 1);
            // Ids longer than six characters are cut to the first six plus an ellipsis, and
            // shorter ones are shown whole.
            String shortUid = toUid.length() > 6 ? toUid.substring(0, 6) + "\u2026" : toUid;
            wkVBinding.tvUid.setText("UID " + shortUid);
        } else {
            wkVBinding.tvUid.setVisibility(View.GONE);
        }
        wkVBinding.tvName.setText(toName != null && !toName.isEmpty() ? toName : getString(StringRes.defaultRecipientName));

        wkVBinding.etAmount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Every edit re-evaluates the button, including text set by onRestoreInstanceState.
            @Override public void afterTextChanged(Editable s) { updateButtonState(); }
        });

        wkVBinding.etAmount.requestFocus();

        WalletUi.applyPressEffect(wkVBinding.btnTransfer);
        WalletUi.applyPressEffect(wkVBinding.btnViewDetail);
        WalletUi.applyPressEffect(wkVBinding.btnClose);

        wkVBinding.btnTransfer.setOnClickListener(v -> onNextClick(v));
        wkVBinding.btnViewDetail.setOnClickListener(v -> openTransferDetail(v));
        wkVBinding.btnClose.setOnClickListener(v -> onCloseClick(v));

        updateButtonState();
        loadAccount();
        animateEntrance();
    }

    private void animateEntrance() {
        View[] sections = {wkVBinding.headerLayout, wkVBinding.inputLayout, wkVBinding.btnTransfer};
        for (int i = 0; i < sections.length; i++) {
            final View v = sections[i];
            // The sections start at 0, 80 and 160 ms, so they appear one after another.
            v.postDelayed(() -> WalletUi.playEntranceAnimation(v), i * 80);
        }
    }

    private void loadAccount() {
        WalletModel.sharedInstance().queryWalletAccount(new ApiCallback<WalletAccount>() {
            @Override public void onSuccess(WalletAccount account) {
                if (account != null) {
                    balance = account.availableCents();
                    wkVBinding.tvBalance.setVisibility(View.VISIBLE);
                    wkVBinding.tvBalance.setText(getString(StringRes.balanceFormat, WalletFormatter.formatAmount(balance)));
                    updateButtonState();
                }
            }
            // A failure is ignored, so balance stays null and the button depends on the amount
            // alone. promptPasswordAndSubmit still checks a freshly fetched balance.
            @Override public void onFail(int code, String msg) {}
        });
    }

    private long getAmountCents() {
        return WalletFormatter.parseAmountToCents(wkVBinding.etAmount.getText().toString());
    }

    private void updateButtonState() {
        long cents = getAmountCents();
        boolean valid = cents > 0;
        // Example: with a balance of 1000 and 1500 entered, insufficient is true, the hint shows
        // and the button is disabled. An amount of 0 clears valid, which hides the hint.
        boolean insufficient = balance != null && valid && cents > balance;

        if (insufficient) {
            // The fade-in runs only when the hint turns visible, not on every keystroke.
            if (wkVBinding.tvInsufficient.getVisibility() != View.VISIBLE) {
                wkVBinding.tvInsufficient.setVisibility(View.VISIBLE);
                wkVBinding.tvInsufficient.setAlpha(0f);
                wkVBinding.tvInsufficient.animate().alpha(1f).setDuration(200).start();
            }
        } else {
            wkVBinding.tvInsufficient.setVisibility(View.GONE);
        }

        boolean enabled = valid && !insufficient;
        // The alpha animation likewise runs only when the enabled state actually changes.
        if (wkVBinding.btnTransfer.isEnabled() != enabled) {
            wkVBinding.btnTransfer.setEnabled(enabled);
            wkVBinding.btnTransfer.animate().alpha(enabled ? 1f : 0.45f).setDuration(150).start();
        }
    }

    private void onNextClick(View view) {
        tryConfirm();
    }

    private void openTransferDetail(View view) {
        // Reads the order number that a successful submitTransfer wrote into tvOrderNo.
        String orderNo = wkVBinding.tvOrderNo.getText().toString();
        Intent intent = new Intent(this, TransferDetailActivity.class);
        intent.putExtra("order_no", orderNo);
        startActivity(intent);
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void submitTransfer(long cents, String note, String pwd) {
        submitting = true;
        wkVBinding.btnTransfer.setEnabled(false);
        wkVBinding.btnTransfer.setAlpha(0.45f);
        wkVBinding.progressBar.setVisibility(View.VISIBLE);
        // 同一收款人、金额和备注复用同一个请求 uuid，转账成功后移除
        String uuidKey = "transfer:" + toUid + ":" + cents + ":" + note;
        WalletModel.sharedInstance().transferToUser(toUid, cents, note, pwd, WalletModel.uuidFor(uuidKey), new ApiCallback<WalletTransfer>() {
            @Override public void onSuccess(WalletTransfer transfer) {
                WalletModel.removeUuid(uuidKey);
                submitting = false;
                wkVBinding.btnTransfer.setEnabled(true);
                wkVBinding.progressBar.setVisibility(View.GONE);
                wkVBinding.formLayout.setVisibility(View.GONE);
                wkVBinding.resultLayout.setVisibility(View.VISIBLE);
                // Prefers the server's amount_yuan text and formats amount_cents only when that
                // text is absent.
                String amountStr = transfer.amount_yuan != null ? transfer.amount_yuan : WalletFormatter.formatAmount(transfer.amount_cents);
                WalletUi.setAmountText(wkVBinding.tvResultAmount, amountStr);
                wkVBinding.tvResultStatus.setText(transfer.card_pushed
                        ? getString(StringRes.transferCardPushed)
                        : getString(StringRes.transferCardNotPushed));
                wkVBinding.tvOrderNo.setText(transfer.order_no);
                wkVBinding.successAnim.play();
                LoadingDialogUtils.complete(TransferActivity.this);
            }
            @Override public void onFail(int code, String msg) {
                submitting = false;
                wkVBinding.btnTransfer.setEnabled(true);
                // Alpha is restored first; updateButtonState may then disable the button again for
                // the current amount and fade it back.
                wkVBinding.btnTransfer.setAlpha(1f);
                updateButtonState();
                wkVBinding.progressBar.setVisibility(View.GONE);
                LoadingDialogUtils.dismiss(TransferActivity.this);
                showToast(msg);
            }
        });
    }

    private void tryConfirm() {
        // Ignores taps while a transfer request is pending.
        if (submitting) return;
        DialogUtils.showConfirmDialog(this, this::promptPasswordAndSubmit);
    }

    private void promptPasswordAndSubmit() {
        // The amount and note are read once here and captured by the callbacks below. Edits made
        // while the account query or password dialog is open therefore do not change what is sent.
        long cents = getAmountCents();
        if (cents <= 0) {
            LoadingDialogUtils.dismiss(this);
            showToast(getString(StringRes.invalidAmount));
            return;
        }
        String note = wkVBinding.etNote.getText().toString().trim();
        // The 200-character limit applies to the trimmed note.
        if (note.length() > 200) {
            LoadingDialogUtils.dismiss(this);
            showToast(getString(StringRes.noteTooLong));
            return;
        }

        WalletModel.sharedInstance().queryWalletAccount(new ApiCallback<WalletAccount>() {
            @Override public void onSuccess(WalletAccount account) {
                // A fresh account is fetched so that the password flag and balance are current. A
                // missing account or password opens TxPasswordActivity in "set" mode instead of
                // asking for a password.
                if (account == null || !account.has_tx_password) {
                    showToast(getString(StringRes.txPasswordNotSet));
                    Intent intent = new Intent(TransferActivity.this, TxPasswordActivity.class);
                    intent.putExtra("mode", "set");
                    startActivity(intent);
                    return;
                }
                // Checks against the freshly fetched availableCents rather than the cached balance
                // field.
                if (cents > account.availableCents()) {
                    LoadingDialogUtils.dismiss(TransferActivity.this);
                    showToast(getString(StringRes.insufficientBalance));
                    return;
                }
                DialogUtils.showInputDialog(TransferActivity.this, getString(StringRes.enterTxPassword), pwd -> {
                    submitTransfer(cents, note, pwd);
                });
            }
            @Override public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the amount fires the TextWatcher, so the button state follows the restored
        // text.
        wkVBinding.etAmount.setText(savedInstanceState.getString("p8b2_amount", ""));
        wkVBinding.etNote.setText(savedInstanceState.getString("p8b2_note", ""));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("p8b2_amount", wkVBinding.etAmount.getText().toString());
        outState.putString("p8b2_note", wkVBinding.etNote.getText().toString());
    }
}
