/*
 * Shows the user's wallet summary and opens the recharge, withdraw, transfer, red packet, record,
 * withdrawal-account, transaction-password and real-name screens. loadAccount runs on every resume
 * and fills the balance, available amount, password status and verification status. It also caches
 * the account and the formatted balance in fields. The eye toggle redraws from the cached
 * balanceText without a request, and the password entry reads the cached account to choose its
 * mode. Transfer and red packet first open a single-choice contact picker for a result, and
 * onActivityResult matches the request code to start the right screen with the chosen contact.
 */
package com.chat.uikit.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.contacts.ChooseContactsActivity;
import com.chat.uikit.realname.RealNameActivity;
import com.chat.uikit.wallet.entity.WalletAccount;

import app.network.ApiCallback;
import databinding.WalletBinding;
import wallet.WalletModel;
import res.DrawableRes;
import res.StringRes;

public class WalletActivity extends WKBaseActivity<WalletBinding> {
    /**
     * Kept across reloads, so a refresh leaves the balance masked if the user hid it.
     */
    private boolean balanceHidden = false;
    /**
     * Empty until the first successful load, so unmasking before then shows a blank balance.
     */
    private String balanceText = "";
    /**
     * Null until loadAccount succeeds; onTxPasswordClick treats null as "no password set".
     */
    private WalletAccount account;

    @Override
    protected WalletBinding getViewBinding() {
        return WalletBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        wkVBinding.eyeIv.setOnClickListener(this::onBalanceToggleClick);
        wkVBinding.rechargeLayout.setOnClickListener(this::onRechargeClick);
        wkVBinding.withdrawLayout.setOnClickListener(this::onWithdrawClick);
        wkVBinding.transferLayout.setOnClickListener(this::onTransferClick);
        wkVBinding.redPacketLayout.setOnClickListener(this::onRedPacketClick);
        wkVBinding.transactionRecordLayout.setOnClickListener(this::onRecordClick);
        wkVBinding.withdrawAccountLayout.setOnClickListener(this::onWithdrawAccountClick);
        wkVBinding.txPasswordLayout.setOnClickListener(this::onTxPasswordClick);
        wkVBinding.realNameLayout.setOnClickListener(this::onRealNameClick);
    }

    private void onBalanceToggleClick(View view) { toggleBalanceVisibility(); }

    private void onRechargeClick(View view) {
        startActivity(new Intent(WalletActivity.this, RechargeActivity.class));
    }

    private void onWithdrawClick(View view) {
        // Withdraw is not started directly; openWithdraw is handed to DialogUtils.runIfAllowed as
        // the action.
        DialogUtils.runIfAllowed(this, this::openWithdraw);
    }

    private void openWithdraw() { startActivity(new Intent(WalletActivity.this, WithdrawActivity.class)); }

    /**
     * Request codes 1001 (transfer) and 1002 (red packet) are matched again in onActivityResult,
     * so changing one here needs the same change there.
     */
    private void onTransferClick(View view) { chooseContact(1001); }
    private void onRedPacketClick(View view) { chooseContact(1002); }
    private void onRecordClick(View view) { startActivity(new Intent(WalletActivity.this, TransactionRecordActivity.class)); }
    private void onWithdrawAccountClick(View view) { startActivity(new Intent(WalletActivity.this, WithdrawAccountActivity.class)); }
    private void onTxPasswordClick(View view) {
        Intent intent = new Intent(WalletActivity.this, TxPasswordActivity.class);
        // Mode is "change" only when a loaded account reports has_tx_password. Before the first
        // load, or after a failed one, it is "set".
        intent.putExtra("mode", account != null && account.has_tx_password ? "change" : "set");
        startActivity(intent);
    }
    private void onRealNameClick(View view) { startActivity(new Intent(WalletActivity.this, RealNameActivity.class)); }

    @Override
    protected void setTitle(TextView tvTitle) { tvTitle.setText(StringRes.wallet); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data returns silently. A missing or empty uid also stops
        // here, so no screen opens without a recipient.
        if (resultCode != RESULT_OK || data == null) return;
        String uid = data.getStringExtra("uid");
        if (uid == null || uid.isEmpty()) return;
        if (requestCode == 1001) {
            Intent intent = new Intent(WalletActivity.this, TransferActivity.class);
            intent.putExtra("to_uid", uid);
            intent.putExtra("to_name", data.getStringExtra("name"));
            startActivity(intent);
        } else if (requestCode == 1002) {
            // Red packets get scope "private" plus the same recipient extras that a transfer gets.
            Intent intent = new Intent(WalletActivity.this, RedPacketSendActivity.class);
            intent.putExtra("scope", "private");
            intent.putExtra("to_uid", uid);
            intent.putExtra("to_name", data.getStringExtra("name"));
            startActivity(intent);
        }
    }

    private void chooseContact(int requestCode) {
        Intent intent = new Intent(WalletActivity.this, ChooseContactsActivity.class);
        intent.putExtra("singleChoose", true);
        intent.putExtra("chooseBack", true);
        // The picker's answer is read back as its "uid" and "name" extras in onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the balance and statuses after the user returns from
        // recharge, withdraw or password screens.
        loadAccount();
    }

    private void loadAccount() {
        WalletModel.sharedInstance().queryWalletAccount(new ApiCallback() {
            @Override public void onFail(int code, String msg) {
                showToast(msg);
                // On failure the balance shows a dash and the load-failed message, and the balance
                // area becomes a retry button.
                wkVBinding.balanceTv.setText("—");
                wkVBinding.availableBalanceTv.setText(StringRes.wallet_load_failed);
                wkVBinding.balanceLayout.setVisibility(android.view.View.VISIBLE);
                // Tapping the balance area retries the request
                wkVBinding.balanceLayout.setOnClickListener(v -> loadAccount());
            }

            @Override public void onSuccess(Object data) {
                WalletAccount account = (WalletAccount) data;
                WalletActivity.this.account = account;
                // The server's yuan string is preferred; balance_cents is formatted locally only
                // when that string is null.
                balanceText = account.balance_yuan == null ? WalletFormatter.formatAmount(account.balance_cents) : account.balance_yuan;
                // Follows the current mask, so a refresh doesn't reveal a hidden balance.
                wkVBinding.balanceTv.setText(balanceHidden ? "******" : balanceText);
                // Available equals balance minus frozen, floored at zero. For example, a 500-cent
                // balance with 800 cents frozen shows 0 rather than -300.
                long available = Math.max(0L, account.balance_cents - account.frozen_cents);
                wkVBinding.availableBalanceTv.setText(getString(StringRes.wallet_available) + " ¥" + WalletFormatter.formatAmount(available));
                wkVBinding.withdrawAccountHintTv.setText(StringRes.withdraw_account_hint);
                wkVBinding.txPasswordStatusTv.setText(account.has_tx_password ? StringRes.tx_password_is_set : StringRes.tx_password_not_set);

                // A null status counts as unverified, and any unknown string also falls to the
                // default branch.
                String status = account.realname_status == null ? "unverified" : account.realname_status;
                switch (status) {
                    case "pending":
                        WalletActivity.this.wkVBinding.realNameStatusTv.setText(StringRes.realname_pending);
                        break;
                    case "approved":
                        WalletActivity.this.wkVBinding.realNameStatusTv.setText(StringRes.realname_approved);
                        break;
                    case "rejected":
                        WalletActivity.this.wkVBinding.realNameStatusTv.setText(StringRes.realname_rejected);
                        break;
                    case "unverified":
                    default:
                        WalletActivity.this.wkVBinding.realNameStatusTv.setText(StringRes.realname_unverified);
                        break;
                }

                wkVBinding.balanceLayout.setVisibility(android.view.View.VISIBLE);
                // Removes the retry listener left by an earlier failure and makes the area
                // non-clickable again.
                wkVBinding.balanceLayout.setOnClickListener(null);
                wkVBinding.balanceLayout.setClickable(false);
            }
        });
    }

    private void toggleBalanceVisibility() {
        balanceHidden = !balanceHidden;
        wkVBinding.eyeIv.setImageResource(balanceHidden ? DrawableRes.ic_eye_close : DrawableRes.ic_eye_open);
        // Uses the cached balanceText, so no request is made when toggling.
        wkVBinding.balanceTv.setText(balanceHidden ? "******" : balanceText);
    }
}
