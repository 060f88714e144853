/*
 * Lists the user's withdrawal accounts in one of two modes, set by the "pick" extra. In pick mode
 * a tap returns the account to the caller; otherwise a tap opens the edit screen. The list reloads
 * on every resume, and each successful load runs checkWithdrawPermission. That method hides the
 * password button and shows it again only after two chained requests pass: the wallet account,
 * then the verification info. The accounts field holds the last loaded list and is reread at the
 * end of that chain.
 */
package com.chat.uikit.wallet;

import android.content.Intent;
import android.view.HapticFeedbackConstants;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.entity.WalletAccount;
import com.chat.uikit.wallet.entity.WalletWithdrawAccount;

import java.util.List;

import app.network.ApiCallback;
import api.BankCardApi;
import databinding.WithdrawAccountBinding;
import verification.VerificationInfo;
import wallet.WalletModel;
import wallet.ui.WithdrawAccountAdapter;
import res.StringRes;

public class WithdrawAccountActivity extends WKBaseActivity<WithdrawAccountBinding> {
    private WithdrawAccountAdapter adapter;
    private List<WalletWithdrawAccount> accounts;
    /**
     * pickMode and selectedId come from the launching intent, and the adapter receives both to
     * mark the current selection.
     */
    private boolean pickMode;
    private String selectedId;

    @Override
    protected WithdrawAccountBinding getViewBinding() { return WithdrawAccountBinding.inflate(getLayoutInflater()); }

    @Override
    protected void initView() {
        pickMode = getIntent().getBooleanExtra("pick", false);
        selectedId = getIntent().getStringExtra("selected_id");
        adapter = new WithdrawAccountAdapter();
        adapter.setSelection(pickMode, selectedId);
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            WalletWithdrawAccount account = adapter.getItem(i);
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            if (pickMode) {
                // Return the chosen account to the caller
                Intent intent = new Intent();
                intent.putExtra("account_id", account.account_id);
                intent.putExtra("channel_type", account.channel_type);
                // The label joins the channel name, holder name and mask with two spaces each. A
                // null holder or mask becomes an empty string, so a null mask leaves the label
                // ending in two spaces.
                intent.putExtra("label", WalletFormatter.getChannelName(account.channel_type) + "  " + (account.holder_name == null ? "" : account.holder_name) + "  " + (account.account_mask == null ? "" : account.account_mask));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Outside pick mode, opening the edit screen is handed to
                // DialogUtils.runIfAllowed.
                DialogUtils.runIfAllowed(this, () -> openAccountEdit(account));
            }
        });
        initAdapter(wkVBinding.recyclerView, adapter);
        wkVBinding.addBtn.setOnClickListener(this::onAddAccountClick);
        wkVBinding.passwordBtn.setOnClickListener(this::onPasswordButtonClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WalletModel.sharedInstance().queryWithdrawAccounts(new ApiCallback() {
            @Override public void onFail(int code, String msg) {
                showToast(msg);
            }

            @Override public void onSuccess(Object data) {
                accounts = (List<WalletWithdrawAccount>) data;
                adapter.setList(accounts);
                // Empty-view visibility is read from the adapter's data after setList, so an empty
                // list shows the empty view.
                wkVBinding.emptyView.setVisibility(adapter.getData().isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
                // Runs after every load so the password button reflects the fresh list.
                checkWithdrawPermission();
            }
        });
    }

    @Override
    protected void setTitle(TextView tvTitle) { tvTitle.setText(StringRes.withdraw_account); }

    private void openAccountEdit(WalletWithdrawAccount account) {
        Intent intent = new Intent(WithdrawAccountActivity.this, WithdrawAccountEditActivity.class);
        // Only these six fields are passed. The edit screen treats a non-null account_id as edit
        // mode.
        intent.putExtra("account_id", account.account_id);
        intent.putExtra("channel_type", account.channel_type);
        intent.putExtra("holder_name", account.holder_name);
        intent.putExtra("bank_name", account.bank_name);
        intent.putExtra("bank_full_name", account.bank_full_name);
        intent.putExtra("is_default", account.is_default);
        startActivity(intent);
    }

    private void openNewAccountEdit() { startActivity(new Intent(WithdrawAccountActivity.this, WithdrawAccountEditActivity.class)); }

    private void onAddAccountClick(android.view.View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        DialogUtils.runIfAllowed(this, this::openNewAccountEdit);
    }

    private void onPasswordButtonClick(android.view.View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        showPasswordDialog();
    }

    private void verifyPassword(String password) {
        // The check and its outcome are left to TxPasswordCheckCallback, which holds this
        // activity.
        WalletModel.sharedInstance().verifyTxPassword(password, new TxPasswordCheckCallback(this));
    }

    private void showPasswordDialog() {
        // The text entered in the dialog goes straight to verifyPassword.
        DialogUtils.showInputDialog(this, getString(StringRes.input_tx_password), password -> verifyPassword(password));
    }

    private void checkWithdrawPermission() {
        // The button is hidden before anything else, so a reload never leaves a stale visible
        // button. With no accounts it stays hidden and no request is made.
        wkVBinding.passwordBtn.setVisibility(android.view.View.GONE);
        if (accounts == null || accounts.isEmpty()) return;
        WalletModel.sharedInstance().queryWalletAccount(new ApiCallback() {
            // Failures in either request are ignored, which leaves the button hidden.
            @Override public void onFail(int code, String msg) {
            }

            @Override public void onSuccess(Object data) {
                WalletAccount account = (WalletAccount) data;
                // An account that fails DialogUtils.isAccountValid ends the chain before
                // verification is fetched.
                if (!DialogUtils.isAccountValid(account)) return;
                BankCardApi.getInstance().fetchVerification(new ApiCallback() {
                    @Override public void onFail(int code, String msg) {
                    }

                    @Override public void onSuccess(Object data) {
                        VerificationInfo verification = (VerificationInfo) data;
                        // The button shows only when verification is approved and not yet
                        // submitted. The accounts list is checked again because it may have been
                        // reloaded while these requests ran.
                        if (verification == null || !verification.isApproved() || verification.submitted || accounts == null || accounts.isEmpty()) {
                            return;
                        }
                        wkVBinding.passwordBtn.setVisibility(android.view.View.VISIBLE);
                    }
                });
            }
        });
    }
}
