/*
 * Renders invite-reward tiers as cards, either in one weighted row or in a two-column grid, and
 * computes the next unreached target and the progress toward it. Both fill methods clear the
 * container, take the first ungranted tier's invite count from getNextTierInviteCount, and build
 * each card with createTierView, highlighting tiers that match that target. All helpers are static
 * and hold no state.
 */
package app.teaminvite.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.uikit.teaminvite.entity.TeamInviteRewardProgress;

import java.util.List;
import java.util.Locale;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;

public abstract class RewardProgressViews {

    /**
     * Whole amounts drop the decimals and others keep two, formatted with Locale.US so the
     * separator is a dot: 500 gives "5" and 1250 gives "12.50".
     */
    public static String formatCents(int cents) {
        if (cents % 100 == 0) {
            return String.valueOf(cents / 100);
        }
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    /**
     * Scans tiers in list order and returns the invite_count of the first tier not yet granted.
     * Returns 0 when progress or tiers is null, when the list is empty, or when every tier is
     * granted.
     */
    public static int getNextTierInviteCount(TeamInviteRewardProgress progress) {
        if (progress == null || progress.tiers == null) return 0;

        for (TeamInviteRewardProgress.RewardTier tier : progress.tiers) {
            if (!tier.granted) return tier.invite_count;
        }
        return 0;
    }

    public static float getProgressFraction(TeamInviteRewardProgress progress) {
        if (progress == null) return 0f;

        int target = getNextTierInviteCount(progress);
        // A target of 0 means no ungranted tier remains, so progress counts as complete.
        // Otherwise, for example, 3 invites toward 5 gives 0.6, and the result is capped at 1.
        if (target <= 0) return 1f;
        return Math.min(1f, (float) progress.invite_count / target);
    }

    public static void fillRow(Context context, LayoutInflater inflater,
                               LinearLayout container, TeamInviteRewardProgress progress) {
        container.removeAllViews();
        if (progress == null || progress.tiers == null) return;

        int nextTarget = getNextTierInviteCount(progress);
        int count = progress.tiers.size();
        for (int i = 0; i < count; i++) {
            TeamInviteRewardProgress.RewardTier tier = progress.tiers.get(i);
            // Any ungranted tier whose count equals the next target is highlighted, so duplicate
            // counts highlight more than one card.
            boolean isNext = !tier.granted && tier.invite_count == nextTarget;

            View card = createTierView(context, inflater, tier, progress.invite_count, isNext);
            // Zero width with weight 1 splits the row evenly. The 4dp margin is dropped on the
            // outer edges, so with 3 cards at density 2 the gaps between cards are 16 px and the
            // ends are flush.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
            params.leftMargin = i == 0 ? 0 : margin;
            params.rightMargin = i == count - 1 ? 0 : margin;
            container.addView(card, params);
        }
    }

    public static void fillGridRows(Context context, LayoutInflater inflater,
                                   LinearLayout container, TeamInviteRewardProgress progress) {
        container.removeAllViews();
        if (progress == null || progress.tiers == null) return;

        int nextTarget = getNextTierInviteCount(progress);
        List<TeamInviteRewardProgress.RewardTier> tiers = progress.tiers;
        int rowMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
        // Half the row gap on each inner side makes the column gap equal to the 10dp row gap.
        int cellMargin = rowMargin / 2;

        // 每行两个档位
        for (int rowStart = 0; rowStart < tiers.size(); rowStart += 2) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);

            for (int col = 0; col < 2; col++) {
                int index = rowStart + col;
                // With an odd tier count, the last row holds a single weighted card, which then
                // takes the whole row width.
                if (index >= tiers.size()) break;

                TeamInviteRewardProgress.RewardTier tier = tiers.get(index);
                boolean isNext = !tier.granted && tier.invite_count == nextTarget;
                View card = createTierView(context, inflater, tier, progress.invite_count, isNext);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                params.leftMargin = col == 0 ? 0 : cellMargin;
                params.rightMargin = col == 0 ? cellMargin : 0;
                row.addView(card, params);
            }

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = rowStart == 0 ? 0 : rowMargin;
            container.addView(row, rowParams);
        }
    }

    public static View createTierView(Context context, LayoutInflater inflater,
                                      TeamInviteRewardProgress.RewardTier tier,
                                      int currentInviteCount, boolean isNext) {
        // Inflated without a parent, so the LayoutParams supplied by the fill methods decide its
        // size.
        View tierView = inflater.inflate(LayoutRes.item_reward_tier, null, false);
        TextView tvTarget = tierView.findViewById(IdRes.target_tv);
        TextView tvAmount = tierView.findViewById(IdRes.amount_tv);
        TextView tvStatus = tierView.findViewById(IdRes.status_tv);
        tvTarget.setText(context.getString(StringRes.invite_target_format, tier.invite_count));
        tvAmount.setText("¥" + formatCents(tier.reward_cents));

        // The status text is granted, else current/target progress for the highlighted tier, else
        // locked. Only the highlighted card changes background; the others keep the layout's own.
        if (tier.granted) {
            tvStatus.setText(StringRes.tier_granted);
        } else if (isNext) {
            tvStatus.setText(context.getString(StringRes.tier_progress_format, currentInviteCount, tier.invite_count));
        } else {
            tvStatus.setText(StringRes.tier_locked);
        }

        if (isNext) {
            tierView.setBackgroundResource(DrawableRes.bg_tier_next);
        }
        return tierView;
    }
}
