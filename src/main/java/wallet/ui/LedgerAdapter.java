/*
 * Binds ledger entries into rows showing a title from the business type, a subtitle of time and
 * direction, a signed amount colored by direction, a note or order-number line, an icon and a
 * styled tag. Labels, signs, icons and tag styling come from WalletFormatter. The adapter itself
 * only picks fallbacks and the amount color, and it keeps no state between binds.
 */
package wallet.ui;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.wallet.entity.WalletLedgerItem;
import com.chat.uikit.wallet.WalletFormatter;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

public class LedgerAdapter extends BaseQuickAdapter<WalletLedgerItem, BaseViewHolder> {

    public LedgerAdapter() {
        super(LayoutRes.wallet_ledger_item_v2);
    }

    @Override
    protected void convert(BaseViewHolder holder, WalletLedgerItem item) {
        bindLedgerItem(holder, item);
    }

    protected void bindLedgerItem(BaseViewHolder holder, WalletLedgerItem item) {
        Context context = holder.itemView.getContext();
        holder.setText(IdRes.wallet_ledger_title_tv, WalletFormatter.getBizTypeLabel(item.biz_type));
        String dirLabel = WalletFormatter.getDirectionLabel(item.direction);
        String time = WalletFormatter.truncateToSeconds(item.created_at);
        // An empty direction label leaves just the time, so no dangling separator appears.
        // Otherwise the text reads the time, a middle dot, then the label.
        String subtitle = dirLabel.isEmpty() ? time : time + " · " + dirLabel;
        holder.setText(IdRes.wallet_ledger_subtitle_tv, subtitle);
        // The server-provided yuan string wins, and cents are formatted only when it is null. The
        // sign prefix comes from the direction.
        String amountText = WalletFormatter.getDirectionSign(item.direction) + "¥" + (item.amount_yuan != null ? item.amount_yuan : WalletFormatter.formatAmount(item.amount_cents));
        holder.setText(IdRes.wallet_ledger_amount_tv, amountText);
        int amountColorRes;
        // credit maps to the success color, and debit and frozen_debit share the danger color. Any
        // other direction, including null, falls to the chip text color.
        if ("credit".equals(item.direction)) {
            amountColorRes = ColorRes.wallet_status_success_v2;
        } else if ("debit".equals(item.direction) || "frozen_debit".equals(item.direction)) {
            amountColorRes = ColorRes.wallet_status_danger_v2;
        } else {
            amountColorRes = ColorRes.wallet_chip_text_v2;
        }
        holder.setTextColor(IdRes.wallet_ledger_amount_tv, ContextCompat.getColor(context, amountColorRes));
        // A note made only of whitespace counts as missing, so the order number shows instead, or
        // a blank if that is null too.
        holder.setText(IdRes.wallet_ledger_balance_tv, item.note != null && !item.note.trim().isEmpty() ? item.note : (item.order_no == null ? "" : item.order_no));
        holder.setImageResource(IdRes.wallet_ledger_icon_iv, WalletFormatter.getLedgerIconRes(item));
        WalletFormatter.applyTagStyle(holder.getView(IdRes.wallet_ledger_value_tv), WalletFormatter.getLedgerTitle(context, item), WalletFormatter.getLedgerTypeIndex(item));
    }
}
