/*
 * Binds manual recharge records into the shared recharge row layout. Each row gets a title of
 * display name plus channel name, a remark line with the order number, a credit amount, a time, a
 * channel icon and a status tag. The time falls back from the creation time to the expiry time.
 */
package wallet.ui;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.wallet.entity.WalletManualRecharge;
import com.chat.uikit.wallet.WalletFormatter;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class ManualRechargeAdapter extends BaseQuickAdapter<WalletManualRecharge, BaseViewHolder> {

    public ManualRechargeAdapter() {
        super(LayoutRes.wallet_recharge_item_v2);
    }

    @Override
    protected void convert(BaseViewHolder holder, WalletManualRecharge item) {
        bindManualRecharge(holder, item);
    }

    protected void bindManualRecharge(BaseViewHolder holder, WalletManualRecharge item) {
        Context context = holder.itemView.getContext();
        // A null display name still leaves the two-space separator before the channel name.
        holder.setText(IdRes.wallet_recharge_title_tv, (item.display_name == null ? "" : item.display_name) + "  " + WalletFormatter.getChannelName(item.channel_type));
        holder.setText(IdRes.wallet_recharge_order_no_tv, context.getString(StringRes.wallet_label_remark_inline) + (item.order_no == null ? "" : item.order_no));
        // The yuan string wins, and cents are formatted only when it is null.
        holder.setText(IdRes.wallet_recharge_amount_tv, "+¥" + (item.amount_yuan != null ? item.amount_yuan : WalletFormatter.formatAmount(item.amount_cents)));
        String time = WalletFormatter.truncateToSeconds(item.created_at);
        // When the truncated creation time comes back empty, the expiry time is formatted instead.
        if (time.isEmpty()) {
            time = WalletFormatter.formatTime(item.expires_at);
        }
        holder.setText(IdRes.wallet_recharge_time_tv, time);
        // The time view is hidden when both times give empty text.
        holder.setVisible(IdRes.wallet_recharge_time_tv, !time.isEmpty());
        holder.setImageResource(IdRes.wallet_recharge_channel_iv, WalletFormatter.getChannelResId(item.channel_type));
        // The tag's text and its style code are both derived from the same status value.
        WalletFormatter.applyTagStyle(holder.getView(IdRes.wallet_recharge_status_tv), WalletFormatter.getSimpleStatusText(context, item.status), WalletFormatter.getStatusCode(item.status));
    }
}
