/*
 * Binds each claim record into one list row, showing who claimed, how much, whether the claimer is
 * the current user, and when. currentUid is held on the adapter and read on every bind. So
 * setCurrentUid has to run before rows are bound, or be followed by a refresh, for the "me" marker
 * to be right.
 */
package wallet.ui;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.wallet.entity.WalletClaim;
import com.chat.uikit.wallet.WalletFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import res.IdRes;
import res.LayoutRes;

public class ClaimAdapter extends BaseQuickAdapter<WalletClaim, BaseViewHolder> {
    private String currentUid;

    public ClaimAdapter() {
        super(LayoutRes.wallet_claim_item_v2);
    }

    @Override
    protected void convert(BaseViewHolder holder, WalletClaim item) {
        bindClaim(holder, item);
    }

    public void setCurrentUid(String currentUid) {
        this.currentUid = currentUid;
    }

    protected void bindClaim(BaseViewHolder holder, WalletClaim item) {
        // Falls back from the display name to the raw uid, then to an empty string, so a row with
        // neither shows a blank name.
        holder.setText(IdRes.wallet_claim_nick_tv, item.claimer_name != null && !item.claimer_name.isEmpty() ? item.claimer_name : (item.claimer_uid == null ? "" : item.claimer_uid));
        holder.setText(IdRes.wallet_claim_amount_tv, "¥" + WalletFormatter.formatAmount(item.amount_cents));
        // A null currentUid marks no row as the current user's.
        boolean mine = currentUid != null && currentUid.equals(item.claimer_uid);
        holder.getView(IdRes.wallet_claim_me_tv).setVisibility(mine ? View.VISIBLE : View.GONE);

        // A zero or negative timestamp hides the time view instead of showing the epoch.
        if (item.claimed_at > 0) {
            // small values are seconds, larger ones already milliseconds
            long time = item.claimed_at > 1_000_000_000_000L
                    ? item.claimed_at
                    : item.claimed_at * 1000L;
            // The pattern omits the year and uses the device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            String timeText = sdf.format(new Date(time));
            holder.setText(IdRes.wallet_claim_time_tv, timeText);
            // Visibility is set again here because a recycled view may still be GONE from an
            // earlier row.
            holder.getView(IdRes.wallet_claim_time_tv).setVisibility(View.VISIBLE);
        } else {
            holder.getView(IdRes.wallet_claim_time_tv).setVisibility(View.GONE);
        }
    }
}
