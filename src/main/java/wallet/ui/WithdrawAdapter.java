/*
 * Binds withdrawal records into the shared recharge row layout. The title names the bank and the
 * last four digits when a bank is known, and otherwise the channel and masked account. The
 * subtitle depends on status, the amount is shown as a debit, and the time view is hidden on every
 * bind. Status text and tag style come from WalletFormatter.
 */
package wallet.ui;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.wallet.entity.WalletWithdraw;
import com.chat.uikit.wallet.WalletFormatter;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class WithdrawAdapter extends BaseQuickAdapter<WalletWithdraw, BaseViewHolder> {

    public WithdrawAdapter() {
        super(LayoutRes.wallet_recharge_item_v2);
    }

    @Override
    protected void convert(BaseViewHolder holder, WalletWithdraw item) {
        bindWithdraw(holder, item);
    }

    protected void bindWithdraw(BaseViewHolder holder, WalletWithdraw item) {
        Context context = holder.itemView.getContext();
        // Same bank-name preference as the account list: the full name unless it is null or empty,
        // then the short name.
        String bankName = (item.bank_full_name != null && !item.bank_full_name.isEmpty()) ? item.bank_full_name : item.bank_name;
        String title;
        if (bankName != null && !bankName.isEmpty()) {
            String last4 = WalletFormatter.getLast4Digits(item.account_mask);
            // Example: bank "X Bank" with a mask ending in 1234 gives the bank, the card unit
            // label, then "1234". If getLast4Digits yields empty text, only the bank name shows.
            title = last4.isEmpty() ? bankName : bankName + " " + context.getString(StringRes.wallet_label_card_unit) + " " + last4;
        } else {
            title = WalletFormatter.getChannelName(item.channel_type) + "  " + (item.account_mask == null ? "" : item.account_mask);
        }
        holder.setText(IdRes.wallet_recharge_title_tv, title);

        String subtitle;
        // These three in-progress statuses share one processing label.
        if ("pending_review".equals(item.status) || "approved".equals(item.status) || "payout_processing".equals(item.status)) {
            subtitle = context.getString(StringRes.wallet_status_processing);
        } else if ("failed".equals(item.status)) {
            // Failed rows show the reason after its label, or just the label if the reason is
            // null.
            subtitle = context.getString(StringRes.wallet_label_fail_reason) + (item.fail_reason == null ? "" : item.fail_reason);
        } else {
            // Any other status, including null, shows the order number as a remark.
            subtitle = context.getString(StringRes.wallet_label_remark_inline) + (item.order_no == null ? "" : item.order_no);
        }
        holder.setText(IdRes.wallet_recharge_order_no_tv, subtitle);
        holder.setText(IdRes.wallet_recharge_amount_tv, "-¥" + (item.amount_yuan != null ? item.amount_yuan : WalletFormatter.formatAmount(item.amount_cents)));
        // Withdrawals leave this layout's time view unused, and hiding it on each bind keeps
        // recycled rows from showing a stale time.
        holder.setVisible(IdRes.wallet_recharge_time_tv, false);
        holder.setImageResource(IdRes.wallet_recharge_channel_iv, WalletFormatter.getChannelResId(item.channel_type));
        WalletFormatter.applyTagStyle(holder.getView(IdRes.wallet_recharge_status_tv), WalletFormatter.getWithdrawStatusText(context, item.status), WalletFormatter.getWithdrawStatusCode(item.status));
    }
}
