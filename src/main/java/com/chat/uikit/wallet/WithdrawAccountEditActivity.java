/*
 * Form for adding or editing one withdrawal account. A non-null account_id extra selects edit
 * mode: it prefills the names, bank fields and default flag, and shows the delete button. Saving
 * validates the fields, asks for the transaction password in an input dialog, then calls update or
 * add on WalletModel with SaveAccountCallback. Deleting asks for the password and calls delete
 * with DeleteAccountCallback. A switch and a checkbox both hold the default flag, and their
 * listeners keep them equal.
 */
package com.chat.uikit.wallet;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.entity.WalletAccount;

import app.network.ApiCallback;
import databinding.WithdrawAccountEditBinding;
import wallet.WalletModel;
import res.StringRes;

public class WithdrawAccountEditActivity extends WKBaseActivity<WithdrawAccountEditBinding> {
    /**
     * Set once in initView and read later by saveAccount to choose between update and add.
     */
    private boolean editing;
    private String accountId;
    /**
     * Controls which fields are shown and which are required on save.
     */
    private boolean bankChannel;

    @Override
    protected WithdrawAccountEditBinding getViewBinding() { return WithdrawAccountEditBinding.inflate(getLayoutInflater()); }

    @Override
    protected void initView() {
        accountId = getIntent().getStringExtra("account_id");
        editing = accountId != null;
        if (editing) {
            // In edit mode only channel "bank" counts as a bank account. Any other or missing
            // value hides the bank fields and skips their checks.
            bankChannel = "bank".equals(getIntent().getStringExtra("channel_type"));
            wkVBinding.holderNameEt.setText(getIntent().getStringExtra("holder_name"));
            wkVBinding.bankNameEt.setText(getIntent().getStringExtra("bank_name"));
            wkVBinding.bankFullNameEt.setText(getIntent().getStringExtra("bank_full_name"));
            wkVBinding.defaultSwitch.setChecked(getIntent().getBooleanExtra("is_default", false));
            wkVBinding.deleteBtn.setVisibility(android.view.View.VISIBLE);
        } else {
            // New accounts are always bank accounts, matching getChannelType.
            bankChannel = true;
            wkVBinding.deleteBtn.setVisibility(android.view.View.GONE);
        }
        applyChannelVisibility();
        // The listeners are attached after the prefill, so setChecked above does not fire them.
        // syncToggles then brings the checkbox in line with the switch.
        wkVBinding.defaultSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onDefaultSwitchChanged(buttonView, isChecked));
        wkVBinding.defaultCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDefaultCheckBoxChanged(buttonView, isChecked));
        syncToggles();
        loadAccountStatus();
        wkVBinding.saveBtn.setOnClickListener(this::onSaveClick);
        wkVBinding.deleteBtn.setOnClickListener(this::onDeleteClick);
    }

    @Override
    protected void setTitle(TextView tvTitle) { tvTitle.setText(getIntent().getStringExtra("account_id") != null ? StringRes.edit_withdraw_account : StringRes.add_withdraw_account); }

    private void loadAccountStatus() {
        WalletModel.sharedInstance().queryWalletAccount(new ApiCallback() {
            @Override public void onFail(int code, String msg) {
            }

            @Override public void onSuccess(Object data) {
                WalletAccount account = (WalletAccount) data;
                if (!DialogUtils.isAccountValid(account)) return;
                // When the account passes DialogUtils.isAccountValid, edit mode makes the holder
                // name read-only and add mode only sets a hint. A failed request leaves the field
                // as it is.
                if (editing) wkVBinding.holderNameEt.setEnabled(false);
                else wkVBinding.holderNameEt.setHint(StringRes.holder_name_hint);
            }
        });
    }

    private void saveAccount(String holder, String bank, String branch, String account, boolean isDefault, String txPassword) {
        SaveAccountCallback callback = new SaveAccountCallback(this);
        // Update sends accountId and no channel; add sends the channel from getChannelType and
        // gets its id from the server.
        if (editing) WalletModel.sharedInstance().updateWithdrawAccount(accountId, holder, bank, branch, account, isDefault, txPassword, callback);
        else WalletModel.sharedInstance().addWithdrawAccount(getChannelType(), holder, bank, branch, account, isDefault, txPassword, callback);
    }

    private void confirmAndSave() { DialogUtils.runIfAllowed(this, this::validateAndSave); }

    private void validateAndSave() {
        String holder = wkVBinding.holderNameEt.getText().toString().trim();
        // accountEt is not prefilled from the extras, so the account must be typed even when
        // editing.
        String account = wkVBinding.accountEt.getText().toString().trim();
        String bank = wkVBinding.bankNameEt.getText().toString().trim();
        String branch = wkVBinding.bankFullNameEt.getText().toString().trim();
        // Holder and account are required for every channel; bank and branch are required only
        // when bankChannel is set. Each failure shows the same incomplete message and stops before
        // the password dialog.
        if (holder.isEmpty() || account.isEmpty()) {
            showToast(getString(StringRes.withdraw_account_incomplete));
            return;
        }
        if (bankChannel && bank.isEmpty()) {
            showToast(getString(StringRes.withdraw_account_incomplete));
            return;
        }
        if (bankChannel && branch.isEmpty()) {
            showToast(getString(StringRes.withdraw_account_incomplete));
            return;
        }
        // Read from the switch, which the listeners keep equal to the checkbox.
        boolean isDefault = wkVBinding.defaultSwitch.isChecked();
        // Field values are captured before the dialog opens, so changes made while it is open are
        // not sent.
        DialogUtils.showInputDialog(this, getString(StringRes.input_tx_password), password -> saveAccount(holder, bank, branch, account, isDefault, password));
    }

    private void applyChannelVisibility() {
        int bankVisibility = bankChannel ? android.view.View.VISIBLE : android.view.View.GONE;
        wkVBinding.bankNameEt.setVisibility(bankVisibility);
        wkVBinding.bankNameDivider.setVisibility(bankVisibility);
        wkVBinding.bankNameTitleTv.setVisibility(bankVisibility);
        wkVBinding.bankFullNameEt.setVisibility(bankVisibility);
        wkVBinding.bankFullNameTitleTv.setVisibility(bankVisibility);
        wkVBinding.bankFullNameDivider.setVisibility(bankVisibility);
    }

    private String getChannelType() { return "bank"; }

    private void onDefaultSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // The inequality check ends the loop between the two listeners. Setting the checkbox fires
        // its listener, which finds the switch already equal and stops.
        if (wkVBinding.defaultCheckBox.isChecked() != isChecked) wkVBinding.defaultCheckBox.setChecked(isChecked);
    }

    private void onDefaultCheckBoxChanged(CompoundButton buttonView, boolean isChecked) {
        if (wkVBinding.defaultSwitch.isChecked() != isChecked) wkVBinding.defaultSwitch.setChecked(isChecked);
    }

    // Both default toggles mirror each other
    private void syncToggles() {
        if (wkVBinding.defaultCheckBox.isChecked() != wkVBinding.defaultSwitch.isChecked()) wkVBinding.defaultCheckBox.setChecked(wkVBinding.defaultSwitch.isChecked());
    }

    private void onSaveClick(android.view.View view) { confirmAndSave(); }

    private void deleteAccount(String txPassword) {
        // Sends accountId and the entered password; DeleteAccountCallback closes this screen on
        // success.
        WalletModel.sharedInstance().deleteWithdrawAccount(accountId, txPassword, new DeleteAccountCallback(this));
    }

    private void onDeleteClick(android.view.View view) {
        // Unlike save, delete does not go through DialogUtils.runIfAllowed; it asks for the
        // password directly.
        DialogUtils.showInputDialog(this, getString(StringRes.input_tx_password), password -> deleteAccount(password));
    }
}
