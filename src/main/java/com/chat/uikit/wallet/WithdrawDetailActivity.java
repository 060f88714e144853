/*
 * Loads one withdrawal order named by the "order_no" extra and fills the detail screen, finishing
 * at once when the extra is missing or the load fails. On success loadWithdraw renders the amount,
 * status tag, account line, order number and failure reason, then passes the order to renderStatus
 * to build the progress rows. updateDefaultBadge makes a second request over the account list to
 * decide the default badge. The two callbacks write separate views, so their arrival order does
 * not matter.
 */
package com.chat.uikit.wallet;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.entity.WalletWithdraw;
import com.chat.uikit.wallet.entity.WalletWithdrawAccount;

import java.util.List;

import databinding.ActivityWithdrawDetailBinding;

import wallet.WalletModel;

import app.network.ApiCallback;

import resources.ColorRes;
import resources.DrawableRes;
import resources.StringRes;

/**
 * 提现详情页。根据提现状态展示不同的状态图标和文案，
 * 有失败原因时显示失败原因。
 */
public class WithdrawDetailActivity extends WKBaseActivity<ActivityWithdrawDetailBinding> {

    /**
     * Order number from the intent; it is required to load anything.
     */
    private String orderNo;

    @Override
    protected ActivityWithdrawDetailBinding getViewBinding() {
        return ActivityWithdrawDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.withdraw_detail);
    }

    @Override
    protected void initView() {
        orderNo = getIntent().getStringExtra("order_no");
        // Without an order number there is nothing to load, so the screen closes.
        if (orderNo == null) {
            finish();
            return;
        }
        loadWithdraw();
    }

    private void loadWithdraw() {
        WalletModel.sharedInstance().queryWithdrawDetail(orderNo, new ApiCallback<WalletWithdraw>() {
            @Override
            public void onSuccess(WalletWithdraw wo) {
                // 渲染金额
                String amountYuan = wo.amount_yuan != null ? wo.amount_yuan : WalletFormatter.formatAmount(wo.amount_cents);
                WalletUi.setAmountText(wkVBinding.amountTv, amountYuan);

                // 渲染状态标签
                WalletFormatter.applyTagStyle(wkVBinding.statusTagTv, WalletFormatter.getWithdrawStatusText(WithdrawDetailActivity.this, wo.status), WalletFormatter.getWithdrawStatusCode(wo.status));

                // 渲染渠道信息
                wkVBinding.amountDescTv.setText(getString(StringRes.withdraw_amount_format, amountYuan));
                // Full bank name first, then the short name; if both are empty, the line uses the
                // same channel, holder and mask layout as the withdraw page.
                String channelName = wo.bank_full_name != null && !wo.bank_full_name.isEmpty() ? wo.bank_full_name : wo.bank_name;
                if (channelName == null || channelName.isEmpty()) {
                    // 无银行名称：显示 "渠道名 姓名 账号脱敏"
                    channelName = WalletFormatter.getChannelName(wo.channel_type) + "  " + (wo.holder_name != null ? wo.holder_name : "") + "  " + (wo.account_mask != null ? wo.account_mask : "");
                } else {
                    // 有银行名称：显示 "银行名 尾号 1234"
                    String last4 = WalletFormatter.getLast4Digits(wo.account_mask);
                    if (!last4.isEmpty()) {
                        channelName += " " + getString(StringRes.card_tail) + " " + last4;
                    }
                }
                wkVBinding.accountTv.setText(channelName);

                // 检查该提现账户是否为默认账户
                updateDefaultBadge(wo.account_id);

                // 渲染状态区域
                renderStatus(wo);

                // 渲染流水号
                wkVBinding.orderNoTv.setText(wo.order_no);

                // 渲染失败原因（仅在有值时显示）
                boolean hasFailReason = wo.fail_reason != null && !wo.fail_reason.isEmpty();
                wkVBinding.failReasonTv.setVisibility(hasFailReason ? View.VISIBLE : View.GONE);
                if (hasFailReason) {
                    // The text is the label, the reason, a line break and then the hint.
                    wkVBinding.failReasonTv.setText(getString(StringRes.fail_reason) + " " + wo.fail_reason + "\n" + getString(StringRes.fail_reason_hint));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
                finish();
            }
        });
    }

    /**
     * 查询该提现账户是否被设为默认，是则显示默认标签
     */
    private void updateDefaultBadge(String accountId) {
        // A null or empty id hides the badge without making a request.
        if (accountId == null || accountId.isEmpty()) {
            wkVBinding.defaultTagTv.setVisibility(View.GONE);
            return;
        }
        WalletModel.sharedInstance().queryWithdrawAccounts(new ApiCallback<List<WalletWithdrawAccount>>() {
            @Override
            public void onSuccess(List<WalletWithdrawAccount> items) {
                boolean isDefault = false;
                if (items != null) {
                    for (WalletWithdrawAccount a : items) {
                        // Matches by id and default flag only; status is not checked, unlike the
                        // auto-selection on the withdraw screen.
                        if (accountId.equals(a.account_id) && a.is_default) {
                            isDefault = true;
                            break;
                        }
                    }
                }
                wkVBinding.defaultTagTv.setVisibility(isDefault ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int code, String msg) {
                wkVBinding.defaultTagTv.setVisibility(View.GONE); // 查询失败不显示
            }
        });
    }

    /**
     * 根据提现状态渲染状态图标、文案和到账信息
     */
    private void renderStatus(WalletWithdraw wo) {
        // A null status becomes "", which falls to the default branch with the pending icon and
        // review text.
        String status = wo.status != null ? wo.status : "";

        // 动态时间
        String timeStr = wo.created_at > 0 ? WalletFormatter.formatTime(wo.created_at) : "";
        // The time row always uses the done icon; its text is empty when created_at is 0 or less.
        wkVBinding.timeIconIv.setImageResource(DrawableRes.ic_status_done);
        wkVBinding.timeTv.setText(timeStr);

        // 根据状态决定图标、状态文案、说明文案和到账信息
        int statusIcon;
        String statusText;
        String statusDesc;
        boolean isError = false;

        // The four error states (failed, refunded, cancelled, risk_frozen) show fail_reason as the
        // description and set isError; unknown statuses look pending.
        switch (status) {
            case "pending_review":
                statusIcon = DrawableRes.ic_status_pending;
                statusText = getString(StringRes.withdraw_status_normal);
                statusDesc = getString(StringRes.pending_review_desc);
                break;
            case "approved":
            case "payout_processing":
                statusIcon = DrawableRes.ic_status_done;
                statusText = getString(StringRes.withdraw_status_normal);
                // approved and payout_processing share an icon but use different descriptions.
                statusDesc = "payout_processing".equals(status) ? getString(StringRes.payout_processing_desc) : getString(StringRes.withdraw_approved_desc);
                break;
            case "success":
                statusIcon = DrawableRes.ic_status_done;
                statusText = getString(StringRes.withdraw_status_normal);
                statusDesc = getString(StringRes.withdraw_approved_desc);
                break;
            case "failed":
                statusIcon = DrawableRes.ic_status_failed;
                statusText = WalletFormatter.translateStatus(status);
                statusDesc = wo.fail_reason != null ? wo.fail_reason : "";
                isError = true;
                break;
            case "refunded":
                statusIcon = DrawableRes.ic_status_failed;
                statusText = WalletFormatter.translateStatus(status);
                statusDesc = wo.fail_reason != null ? wo.fail_reason : "";
                isError = true;
                break;
            case "cancelled":
                statusIcon = DrawableRes.ic_status_failed;
                statusText = WalletFormatter.translateStatus(status);
                statusDesc = wo.fail_reason != null ? wo.fail_reason : "";
                isError = true;
                break;
            case "risk_frozen":
                statusIcon = DrawableRes.ic_status_failed;
                statusText = WalletFormatter.translateStatus(status);
                statusDesc = wo.fail_reason != null ? wo.fail_reason : "";
                isError = true;
                break;
            default:
                statusIcon = DrawableRes.ic_status_pending;
                statusText = WalletFormatter.translateStatus(status);
                statusDesc = getString(StringRes.pending_review_desc);
                break;
        }

        int arrivalIcon;
        String arrivalText;
        // Example: "risk_frozen" gets the inactive icon with empty text, while "pending_review"
        // gets the inactive icon with the expected-arrival text.
        switch (status) {
            case "success":
                arrivalIcon = DrawableRes.ic_status_done;
                arrivalText = getString(StringRes.arrived);
                break;
            case "approved":
            case "payout_processing":
                arrivalIcon = DrawableRes.ic_status_pending;
                arrivalText = getString(StringRes.expected_arrival);
                break;
            default:
                arrivalIcon = DrawableRes.ic_status_inactive;
                arrivalText = isError ? "" : getString(StringRes.expected_arrival);
                break;
        }
        wkVBinding.statusIconIv.setImageResource(statusIcon);
        wkVBinding.statusTv.setText(statusText);
        // The error colour applies only when isError is set by one of the four error states.
        wkVBinding.statusTv.setTextColor(ContextCompat.getColor(this,
                isError ? ColorRes.status_error : ColorRes.status_normal));
        wkVBinding.statusDescTv.setText(statusDesc);

        wkVBinding.arrivalIconIv.setImageResource(arrivalIcon);
        wkVBinding.arrivalTv.setText(arrivalText);
    }
}
