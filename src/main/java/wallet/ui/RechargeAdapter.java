/*
 * Binds recharge orders into the shared recharge row layout as a channel title, a remark line with
 * the order number, a credit amount, one time, a channel icon and a payment-status tag. Test
 * orders get a suffix on the title.
 */
package wallet.ui;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.wallet.entity.WalletRecharge;
import com.chat.uikit.wallet.WalletFormatter;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class RechargeAdapter extends BaseQuickAdapter<WalletRecharge, BaseViewHolder> {

    public RechargeAdapter() {
        super(LayoutRes.wallet_recharge_item_v2);
    }

    @Override
    protected void convert(BaseViewHolder holder, WalletRecharge item) {
        bindRecharge(holder, item);
    }

    protected void bindRecharge(BaseViewHolder holder, WalletRecharge item) {
        Context context = holder.itemView.getContext();
        String title = WalletFormatter.getChannelName(item.channel);
        // The appended text marks test orders so they stand apart from real ones in the list.
        if (item.is_test) title += " · 测试";
        holder.setText(IdRes.wallet_recharge_title_tv, title);
        holder.setText(IdRes.wallet_recharge_order_no_tv, context.getString(StringRes.wallet_label_remark_inline) + (item.order_no == null ? "" : item.order_no));
        holder.setText(IdRes.wallet_recharge_amount_tv, "+¥" + (item.amount_yuan != null ? item.amount_yuan : WalletFormatter.formatAmount(item.amount_cents)));
        // Paid orders show the payment time, and a zero or negative paid_at falls back to the
        // expiry time. For example, paid_at 0 with expires_at 1_500_000_000 formats the expiry
        // value.
        long payTime = item.paid_at > 0 ? item.paid_at : item.expires_at;
        String time = WalletFormatter.formatTime(payTime);
        holder.setText(IdRes.wallet_recharge_time_tv, time);
        // The time view is hidden when formatTime returns empty text.
        holder.setVisible(IdRes.wallet_recharge_time_tv, !time.isEmpty());
        holder.setImageResource(IdRes.wallet_recharge_channel_iv, WalletFormatter.getChannelResId(item.channel));
        WalletFormatter.applyTagStyle(holder.getView(IdRes.wallet_recharge_status_tv), WalletFormatter.getPayStatusText(context, item.status), WalletFormatter.getPayStatusCode(item.status));
    }
}
