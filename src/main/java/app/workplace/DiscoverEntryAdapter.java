/*
 * Binds discover-page entries to item_discover_entry rows. Each entry's key picks its icon and,
 * when the entry's title is empty, a localized fallback name. The check-in entry also shows a
 * status line built from state set through setCheckinState. Until that method is called the status
 * stays hidden, and every other entry always keeps it hidden.
 */
package app.workplace;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.uikit.workplace.entity.DiscoverEntry;

import com.chat.uikit.wallet.WalletFormatter;

import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class DiscoverEntryAdapter extends BaseQuickAdapter<DiscoverEntry, BaseViewHolder> {

    /**
     * Null means the check-in state is not known yet, which hides the status line; that is why
     * this is a Boolean rather than a boolean.
     */
    private Boolean checkedIn;
    private int checkinDays;
    private long checkinRewardCents;

    public DiscoverEntryAdapter() {
        super(LayoutRes.item_discover_entry);
    }

    /**
     * Unknown or null keys get the default icon; equals is called on the constant, so a null key
     * does not throw.
     */
    private int iconForKey(String key) {
        if ("scan".equals(key)) return DrawableRes.ic_scan;
        if ("moments".equals(key)) return DrawableRes.ic_moments;
        if ("favorite".equals(key)) return DrawableRes.ic_favorite;
        if ("customerservice".equals(key)) return DrawableRes.ic_customer_service;
        if ("liveroom".equals(key)) return DrawableRes.ic_live_room;
        if ("website".equals(key)) return DrawableRes.ic_website;
        if ("sticker".equals(key)) return DrawableRes.ic_sticker;
        if ("team_invite".equals(key)) return DrawableRes.ic_team_invite;
        if ("checkin".equals(key)) return DrawableRes.ic_checkin;
        if ("tag".equals(key)) return DrawableRes.ic_tag;
        if ("search".equals(key)) return DrawableRes.ic_search;
        return DrawableRes.ic_default;
    }

    @Override
    protected void convert(BaseViewHolder holder, DiscoverEntry entry) {
        bindEntry(holder, entry);
    }

    protected void bindEntry(BaseViewHolder holder, DiscoverEntry entry) {
        ImageView iconView = holder.getView(IdRes.icon_iv);
        iconView.setImageResource(iconForKey(entry.key));
        // Clears any tint so the drawable shows its own colours, including on recycled rows.
        iconView.setImageTintList(null);

        String text = entry.title;
        // Keys with no fallback here, such as scan, moments, favorite and customerservice, show an
        // empty name when the title is empty.
        if (TextUtils.isEmpty(text)) {
            if ("liveroom".equals(entry.key)) {
                text = getContext().getString(StringRes.live_room);
            } else if ("website".equals(entry.key)) {
                text = getContext().getString(StringRes.website);
            } else if ("sticker".equals(entry.key)) {
                text = getContext().getString(StringRes.sticker);
            } else if ("tag".equals(entry.key)) {
                text = getContext().getString(StringRes.tag);
            } else if ("team_invite".equals(entry.key)) {
                text = getContext().getString(StringRes.team_invite);
            } else if ("checkin".equals(entry.key)) {
                text = getContext().getString(StringRes.checkin);
            } else if ("search".equals(entry.key)) {
                text = getContext().getString(StringRes.search);
            } else text = "";
        }
        holder.setText(IdRes.name_tv, text);

        if ("checkin".equals(entry.key) && checkedIn != null) {
            TextView status = holder.getView(IdRes.status_tv);
            if (checkedIn) {
                // Example: checked in with 5 days shows the checked_in label, a middle dot, then 5
                // followed by the days label.
                status.setText(getContext().getString(StringRes.checked_in) + " · " + checkinDays + getContext().getString(StringRes.days));
                status.setTextColor(ContextCompat.getColor(getContext(), ColorRes.checked_in_text));
            } else {
                String prefix = getContext().getString(StringRes.not_checked_in);
                // The amount is appended only when the reward is positive. Zero or negative shows the
                // plain label.
                status.setText(checkinRewardCents > 0 ? prefix + " ¥" + WalletFormatter.formatAmount(checkinRewardCents) : prefix);
                status.setTextColor(ContextCompat.getColor(getContext(), ColorRes.not_checked_in_text));
            }
            holder.setGone(IdRes.status_tv, false);
        } else {
            // Hiding here also resets a reused row that was last bound to the check-in entry.
            holder.setGone(IdRes.status_tv, true);
        }
    }

    /**
     * Only stores the values and does not refresh the adapter, so the caller must notify a change
     * for the check-in row to rebind with them.
     */
    public void setCheckinState(boolean checked, int days, long rewardCents) {
        this.checkedIn = checked;
        this.checkinDays = days;
        this.checkinRewardCents = rewardCents;
    }
}
