/*
 * Drives a three-step withdrawal flow: pick a payout account, enter an amount, then confirm and
 * submit. The `step` field (0 to 2) is the shared state. setStep shows the matching layout,
 * redraws the step indicator and calls refreshButtons, which enables the next button from the
 * current account, amount and balance. onResume reloads the balance and, when no account is held
 * yet, auto-selects one; a pick returned from the account screen also sets withdrawAccount.
 * Submission runs goNext, confirmSubmit, validateAndSubmit, the password dialog and then
 * submitWithdraw, which opens the detail screen on success.
 */
package com.chat.uikit.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.entity.WalletAccount;
import com.chat.uikit.wallet.entity.WalletWithdraw;
import com.chat.uikit.wallet.entity.WalletWithdrawAccount;

import java.util.List;

import databinding.ActivityWithdrawBinding;

import wallet.WalletModel;

import app.network.ApiCallback;

import resources.ColorRes;
import resources.DrawableRes;
import resources.StringRes;

public class WithdrawActivity extends WKBaseActivity<ActivityWithdrawBinding> {

    /**
     * Current step: 0 is account, 1 is amount, 2 is confirm. Change it only through setStep, which
     * keeps the visible layout, indicator and buttons in sync.
     */
    private int step = 0;

    /**
     * Indexed by step number; refreshStepIndicator walks this array together with stepTitles, so
     * both must have the same length.
     */
    private TextView[] stepCircles;
    private TextView[] stepTitles;

    /**
     * Selected payout account; it stays null until onResume auto-selects one or a pick result
     * arrives, and step 0 cannot advance while it is null.
     */
    private WalletWithdrawAccount withdrawAccount;

    /**
     * Latest balance snapshot loaded in onResume; while it is null, every balance check is skipped
     * and any positive amount passes.
     */
    private WalletAccount walletAccount;
    /**
     * True while a submit request is in flight; it blocks a second confirm and keeps the confirm
     * button disabled.
     */
    private boolean submitting;

    @Override
    protected ActivityWithdrawBinding getViewBinding() {
        return ActivityWithdrawBinding.inflate(getLayoutInflater());
    }

    @Override
    protected String getRightBtnText(Button rightBt) {
        // Clears the tint and background so the title-bar button shows as plain text.
        rightBt.setBackgroundTintList(null);
        rightBt.setBackgroundColor(Color.TRANSPARENT);
        rightBt.setTextColor(ContextCompat.getColor(this, ColorRes.right_button_text));
        return getString(StringRes.withdraw_records);
    }

    @Override
    protected void rightButtonClick() {
        startActivity(new Intent(this, WithdrawRecordActivity.class));
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.withdraw);
    }

    @Override
    protected void initView() {
        ViewHelper.setup(this, wkVBinding.contentLayout);

        // Array order matches step indices 0, 1 and 2.
        stepCircles = new TextView[]{wkVBinding.stepCircle1, wkVBinding.stepCircle2, wkVBinding.stepCircle3};
        stepTitles = new TextView[]{wkVBinding.stepTitle1, wkVBinding.stepTitle2, wkVBinding.stepTitle3};

        wkVBinding.prevBtn.setOnClickListener(this::onPrevStepClick);
        wkVBinding.nextBtn.setOnClickListener(this::onNextStepClick);
        wkVBinding.pickAccountLayout.setOnClickListener(this::onPickAccountClick);
        wkVBinding.allBalanceTv.setOnClickListener(this::onFillBalanceClick);
        wkVBinding.amountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refreshes the hint and error text, then re-evaluates whether the next
                // button is enabled.
                refreshAmountText();
                refreshButtons();
            }
        });
        wkVBinding.addAccountTv.setOnClickListener(this::onAddAccountClick);

        // Sets the hint before any balance is known; setStep(0) then shows the account layout and
        // sets the initial button state.
        refreshAmountText();
        setStep(0);
    }

    /**
     * 点击"选择"进入提现账户页，通过 Activity Result 接收选中的账户信息
     */
    private void onPickAccountClick(View view) {
        view.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
        Intent intent = new Intent(this, WithdrawAccountActivity.class);
        // The chosen account comes back through onActivityResult under REQUEST_PICK_ACCOUNT.
        intent.putExtra("pick", true);
        // 传入当前已选中的账户 ID
        if (withdrawAccount != null && withdrawAccount.account_id != null) {
            intent.putExtra("selected_id", withdrawAccount.account_id);
        }
        startActivityForResult(intent, REQUEST_PICK_ACCOUNT);
    }

    /**
     * Request code matched in onActivityResult to recognise the account-pick result.
     */
    private static final int REQUEST_PICK_ACCOUNT = 3001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored; if account_id is missing, the
        // current selection is left unchanged.
        if (requestCode == REQUEST_PICK_ACCOUNT && resultCode == Activity.RESULT_OK && data != null) {
            String accountId = data.getStringExtra("account_id");
            String label = data.getStringExtra("label");
            String channelType = data.getStringExtra("channel_type");
            if (accountId != null) {
                // Builds an account with only id and channel type, so holder name and mask stay
                // unset; the confirm step copies the label text from accountTv. Because
                // onActivityResult runs before onResume, withdrawAccount is already non-null and
                // no auto-selection overwrites the pick.
                final WalletWithdrawAccount selected = new WalletWithdrawAccount();
                selected.account_id = accountId;
                selected.channel_type = channelType;
                wkVBinding.channelIv.setImageResource(getChannelIcon(channelType));
                wkVBinding.accountTv.setText(label != null ? label : accountId);
                this.withdrawAccount = selected;
                refreshButtons();
            }
        }
    }

    /**
     * 填入全部余额，一键将当前可用余额填充到提现金额输入框
     */
    private void onFillBalanceClick(View v) {
        if (walletAccount != null) {
            // setText fires the TextWatcher, so hint, error and buttons refresh; the cursor is
            // moved to the end. If the balance is not loaded yet, nothing is filled but the haptic
            // still plays.
            String yuan = WalletFormatter.formatAmount(walletAccount.availableCents());
            wkVBinding.amountEt.setText(yuan);
            wkVBinding.amountEt.setSelection(yuan.length());
        }
        v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /**
     * 跳转到提现账户页面
     */
    private void onAddAccountClick(View view) {
        startActivity(new Intent(this, WithdrawAccountActivity.class));
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so returning from the account or password screens refreshes the
        // balance, including has_tx_password.
        super.onResume();
        // 余额查询失败时提示用户
        WalletModel.sharedInstance().queryWalletAccount(new ApiCallback<WalletAccount>() {
            @Override
            public void onSuccess(WalletAccount wa) {
                // The limit may have changed, so the snapshot is stored before the amount text and
                // buttons are re-evaluated.
                walletAccount = wa;
                wkVBinding.balanceTv.setText(getString(StringRes.available_balance) + " \u00a5" +
                        WalletFormatter.formatAmount(wa.availableCents()));
                refreshAmountText();
                refreshButtons();
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
        // 若尚未选中账户，主动拉取账户列表，自动选中默认且可用的账户，否则选中第一个账户
        if (withdrawAccount == null) {
            WalletModel.sharedInstance().queryWithdrawAccounts(new ApiCallback<List<WalletWithdrawAccount>>() {
                @Override
                public void onSuccess(List<WalletWithdrawAccount> items) {
                    // A pick that arrived while the request was in flight stays: the explicit
                    // choice is replaced neither by the default nor by the first item.
                    if (items == null || items.isEmpty() || withdrawAccount != null) return;
                    // The first account that is both default and status 1 wins, otherwise the
                    // first item. Example: [A non-default, B default with status 0, C default with
                    // status 1] selects C; without C it selects A.
                    for (WalletWithdrawAccount a : items) {
                        if (a.is_default && a.status == 1) {
                            showAccount(a);
                            return;
                        }
                    }
                    if (withdrawAccount == null) showAccount(items.get(0));
                }

                @Override
                public void onFail(int code, String msg) { /* silent */ }
            });
        }
    }

    private void onPrevStepClick(View view) {
        // Steps back one at a time and never goes below 0.
        if (step > 0) setStep(step - 1);
    }

    private void onNextStepClick(View view) {
        goNext();
    }

    /**
     * 下一步的跳转逻辑，需要检查当前步骤和数据有效性
     */
    private void goNext() {
        // At step 0 without an account, the account screen opens instead of advancing.
        if (step == 0) {
            if (withdrawAccount == null) {
                showToast(getString(StringRes.add_withdraw_account_first));
                startActivity(new Intent(this, WithdrawAccountActivity.class));
                return;
            }
            setStep(1);
        } else if (step == 1) {
            // 验证金额有效性，包括是否为正数和不超过可用余额
            long amountCents = getAmountCents();
            // getAmountCents clamps negative results to 0, so anything at or below zero is
            // rejected here.
            if (amountCents <= 0) {
                showToast(getString(StringRes.invalid_amount));
                return;
            }
            // The balance check is skipped when no balance has been loaded.
            if (walletAccount != null && amountCents > walletAccount.availableCents()) {
                showToast(getString(StringRes.insufficient_balance));
                return;
            }
            // 如果用户已设置交易密码则跳转到确认步骤，否则引导设置密码
            if (walletAccount != null && walletAccount.has_tx_password) {
                setStep(2);
            } else {
                showToast(getString(StringRes.set_tx_password_first));
                Intent intent = new Intent(this, TxPasswordActivity.class);
                intent.putExtra("mode", "set");
                startActivity(intent);
            }
        } else {
            // Step 2 submits.
            confirmSubmit();
        }
    }

    private void confirmSubmit() {
        // Ignores taps while a request is in flight.
        if (submitting) return;

        // validateAndSubmit runs only if the user accepts the confirm dialog.
        DialogUtils.showConfirmDialog(this, () -> validateAndSubmit());
    }

    /**
     * Repeats the account, amount and balance checks at submit time, because the balance may have
     * been reloaded since step 1.
     */
    private void validateAndSubmit() {
        if (withdrawAccount == null) {
            showToast(getString(StringRes.add_withdraw_account_first));
            startActivity(new Intent(this, WithdrawAccountActivity.class));
            return;
        }
        long amountCents = WalletFormatter.parseAmountToCents(wkVBinding.amountEt.getText().toString());
        if (amountCents <= 0) {
            showToast(getString(StringRes.invalid_amount));
            return;
        }
        if (walletAccount != null && amountCents > walletAccount.availableCents()) {
            showToast(getString(StringRes.insufficient_balance));
            return;
        }
        if (walletAccount != null && walletAccount.has_tx_password) {
            // amountCents is captured by the lambda and sent together with the entered password.
            DialogUtils.showInputDialog(this, getString(StringRes.input_tx_password), password -> submitWithPassword(amountCents, password));
        } else {
            showToast(getString(StringRes.set_tx_password_first));
            Intent intent = new Intent(this, TxPasswordActivity.class);
            intent.putExtra("mode", "set");
            startActivity(intent);
        }
    }

    private void submitWithPassword(long amountCents, String txPassword) {
        submitWithdraw(amountCents, txPassword);
    }

    private void submitWithdraw(long amountCents, String txPassword) {
        // The flag, the disabled button and the loading view are all set before the request so
        // that repeated taps are ignored.
        submitting = true;
        wkVBinding.nextBtn.setEnabled(false);
        wkVBinding.loadingView.setVisibility(View.VISIBLE);

        // The key pairs account id with amount and is passed to WalletModel.uuidFor; it is removed
        // only on success, so a failed attempt leaves it in place for the next submit of the same
        // pair.
        String key = "withdraw:" + withdrawAccount.account_id + ":" + amountCents;
        WalletModel.sharedInstance().submitWithdraw(withdrawAccount.account_id, amountCents, txPassword,
                WalletModel.uuidFor(key), new ApiCallback<WalletWithdraw>() {
                    @Override
                    public void onSuccess(WalletWithdraw wo) {
                        // On success the key is cleared and the detail screen opens with the order
                        // number; finish() keeps back navigation from returning to the completed
                        // form.
                        WalletModel.removeUuid(key);
                        submitting = false;
                        wkVBinding.nextBtn.setEnabled(true);
                        wkVBinding.loadingView.setVisibility(View.GONE);
                        showToast(getString(StringRes.withdraw_submit_success));
                        Intent intent = new Intent(WithdrawActivity.this, WithdrawDetailActivity.class);
                        intent.putExtra("order_no", wo.order_no);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // On failure the UI is restored and the flow stays on step 2 so the user
                        // can retry.
                        submitting = false;
                        wkVBinding.nextBtn.setEnabled(true);
                        wkVBinding.loadingView.setVisibility(View.GONE);
                        showToast(msg);
                    }
                });
    }

    /**
     * 返回渠道对应的图标资源 ID
     */
    static int getChannelIcon(String channelType) {
        // Calling equals on the literal makes a null channel fall through to the default icon,
        // like any unknown value.
        if ("wechat".equals(channelType)) return DrawableRes.ic_wechat;
        if ("alipay".equals(channelType)) return DrawableRes.ic_alipay;
        if ("bank".equals(channelType)) return DrawableRes.ic_bank;
        return DrawableRes.ic_channel_default;
    }

    private long getAmountCents() {
        // Negative parse results are clamped to 0 so callers treat them like an empty amount.
        return Math.max(WalletFormatter.parseAmountToCents(wkVBinding.amountEt.getText().toString()), 0);
    }

    /**
     * 刷新按钮状态，根据当前步骤和数据有效性决定按钮可用性和文本
     */
    private void refreshButtons() {
        // INVISIBLE rather than GONE keeps the space occupied, so the next button does not shift
        // position.
        wkVBinding.prevBtn.setVisibility(step > 0 ? View.VISIBLE : View.INVISIBLE);
        if (step == 2) {
            wkVBinding.nextBtn.setText(StringRes.confirm_withdraw);
            // At the confirm step the amount is not rechecked; only an in-flight submit disables
            // the button.
            wkVBinding.nextBtn.setEnabled(!submitting);
        } else {
            wkVBinding.nextBtn.setText(StringRes.next_step);
            if (step == 0) {
                // 第一步需要选中提现账户才能继续
                wkVBinding.nextBtn.setEnabled(withdrawAccount != null);
            } else {
                // 第二步需要金额有效才能继续
                long amountCents = getAmountCents();
                // Example: with a balance of 10000 cents, an amount of 12000 disables the button;
                // with no balance loaded, any positive amount enables it.
                wkVBinding.nextBtn.setEnabled(amountCents > 0 && (walletAccount == null || amountCents <= walletAccount.availableCents()));
            }
        }
    }

    private void showAccount(WalletWithdrawAccount account) {
        // Null holder name or mask become empty parts of the line; refreshButtons then enables
        // step 0.
        this.withdrawAccount = account;
        wkVBinding.channelIv.setImageResource(getChannelIcon(account.channel_type));
        wkVBinding.accountTv.setText(WalletFormatter.getChannelName(account.channel_type) + "  " + (account.holder_name != null ? account.holder_name : "") + "  " + (account.account_mask != null ? account.account_mask : ""));
        refreshButtons();
    }

    private void refreshAmountText() {
        long amountCents = getAmountCents();
        // The format receives "0.00" and the current formatted amount as arguments; the error line
        // is cleared whenever the amount is within the balance or no balance is known.
        wkVBinding.amountHintTv.setText(getString(StringRes.withdraw_amount_hint, "0.00", WalletFormatter.formatAmount(amountCents)));
        if (walletAccount != null && amountCents > walletAccount.availableCents()) {
            wkVBinding.amountErrorTv.setText(StringRes.amount_exceeds_balance);
        } else {
            wkVBinding.amountErrorTv.setText("");
        }
    }

    private void refreshConfirmStep() {
        // The icon is updated only when an account exists; the account text is copied from
        // accountTv so that it matches the step 0 display.
        if (withdrawAccount != null) {
            wkVBinding.confirmChannelIv.setImageResource(getChannelIcon(withdrawAccount.channel_type));
        }
        wkVBinding.confirmAccountTv.setText(wkVBinding.accountTv.getText());
        long amountCents = getAmountCents();
        WalletUi.setAmountText(wkVBinding.confirmAmountTv, WalletFormatter.formatAmount(amountCents));
        wkVBinding.confirmAmountDetailTv.setText("\u00a5" + WalletFormatter.formatAmount(amountCents));
    }

    private void refreshStepIndicator() {
        int active = ContextCompat.getColor(this, ColorRes.step_active);
        int inactive = ContextCompat.getColor(this, ColorRes.step_inactive);
        int textGray = ContextCompat.getColor(this, ColorRes.text_secondary);
        int textActive = ContextCompat.getColor(this, ColorRes.text_primary);

        for (int i = 0; i < stepCircles.length; i++) {
            TextView circle = stepCircles[i];
            TextView title = stepTitles[i];
            // mutate() keeps the colour change on this circle's own drawable; the cast requires
            // the background to be a GradientDrawable.
            GradientDrawable d = (GradientDrawable) circle.getBackground().mutate();

            // Steps before the current one show a check mark, the current step shows its number
            // with a primary-colour title, and later steps use the inactive colour.
            if (i < step) {
                d.setColor(active);
                circle.setText("✓");
                circle.setTextColor(ContextCompat.getColor(this, ColorRes.step_circle_text));
                title.setTextColor(textGray);
            } else if (i == step) {
                d.setColor(active);
                circle.setText(String.valueOf(i + 1));
                circle.setTextColor(ContextCompat.getColor(this, ColorRes.step_circle_text));
                title.setTextColor(textActive);
            } else {
                d.setColor(inactive);
                circle.setText(String.valueOf(i + 1));
                circle.setTextColor(textGray);
                title.setTextColor(textGray);
            }
        }
    }

    private void setStep(int s) {
        step = s;
        // Order matches step indices, so s must be 0 to 2, otherwise views[s] throws.
        View[] views = {wkVBinding.stepAccountLayout, wkVBinding.stepAmountLayout, wkVBinding.stepConfirmLayout};
        for (int i = 0; i < 3; i++) {
            views[i].setVisibility(i == s ? View.VISIBLE : View.GONE);
        }
        // Confirm content is filled only on entering step 2, so it reflects the amount at that
        // moment.
        if (s == 2) refreshConfirmStep();
        WalletUi.playEntranceAnimation(views[s]);
        refreshStepIndicator();
        // The indicator and buttons are refreshed last, after step has been updated.
        refreshButtons();
    }

}
