/*
 * Binds saved withdrawal accounts into rows with a channel icon, the channel and holder name, a
 * bank-and-masked-account subtitle, a default marker and an optional check mark. Selection mode
 * and the selected id live on the adapter. setSelection changes them but does not refresh rows
 * itself, so the caller has to notify the adapter afterwards for check marks to update.
 */
package wallet.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.wallet.entity.WalletWithdrawAccount;
import com.chat.uikit.wallet.WalletFormatter;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

public class WithdrawAccountAdapter extends BaseQuickAdapter<WalletWithdrawAccount, BaseViewHolder> {
    /**
     * When false, no row shows a check mark, whatever selectedAccountId holds.
     */
    private boolean selectable;
    private String selectedAccountId;

    public WithdrawAccountAdapter() {
        super(LayoutRes.wallet_withdraw_account_item_v2);
    }

    @Override
    protected void convert(BaseViewHolder holder, WalletWithdrawAccount item) {
        bindAccount(holder, item);
    }

    public void setSelection(boolean selectable, String selectedAccountId) {
        this.selectable = selectable;
        this.selectedAccountId = selectedAccountId;
    }

    protected void bindAccount(BaseViewHolder holder, WalletWithdrawAccount item) {
        holder.setImageResource(IdRes.wallet_account_icon_iv, channelIconRes(item.channel_type));
        holder.setText(IdRes.wallet_account_title_tv, WalletFormatter.getChannelName(item.channel_type) + "  " + (item.holder_name == null ? "" : item.holder_name));
        String account = item.account_mask != null ? item.account_mask : "";
        // The full bank name is preferred, and a null or empty one falls back to the short name,
        // which may itself be null.
        String bankName = (item.bank_full_name != null && !item.bank_full_name.isEmpty()) ? item.bank_full_name : item.bank_name;
        if (bankName != null && !bankName.isEmpty()) {
            // Example: bank name "X Bank" with mask "****1234" gives "X Bank  ****1234". With no
            // bank name, only the mask shows.
            account = bankName + "  " + account;
        }
        // Status 0 appends a disabled note, and any other status shows the plain subtitle.
        String subtitle = item.status == 0 ? account + "  · 已停用" : account;
        holder.setText(IdRes.wallet_account_subtitle_tv, subtitle);

        View defaultIv = holder.getView(IdRes.wallet_account_default_iv);
        defaultIv.setVisibility(item.is_default ? View.VISIBLE : View.GONE);

        View check = holder.getView(IdRes.wallet_account_check_iv);
        // A row is checked only in selectable mode and when its account id equals the selected
        // one. A null selected id checks no row.
        check.setVisibility(selectable && selectedAccountId != null && selectedAccountId.equals(item.account_id) ? View.VISIBLE : View.GONE);
    }

    /**
     * Unknown or null channel types fall back to the bank icon.
     */
    private static int channelIconRes(String type) {
        if ("wechat".equals(type)) return DrawableRes.wallet_ic_channel_wechat;
        if ("alipay".equals(type)) return DrawableRes.wallet_ic_channel_alipay;
        return DrawableRes.wallet_ic_channel_bank;
    }
}
