/*
 * Lists streak reward tiers, each with its required day count, reward, an animated progress bar
 * and a status label. setItems replaces the tiers and stores one signed-day count that every row
 * shares. Each bind measures that count against the tier's days.
 */
package app.checkin.ui;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import entity.SignInStatus.Tier;

import res.IdRes;
import res.LayoutRes;

import com.chat.uikit.wallet.WalletFormatter;

public class StreakAdapter extends RecyclerView.Adapter<StreakAdapter.StreakViewHolder> {

    private final List<Tier> items = new ArrayList<>();
    /**
     * Current number of signed days, applied to all tiers. It changes only through setItems.
     */
    private int signedDays;

    public void setItems(List<Tier> data, int signedDays) {
        items.clear();
        if (data != null) items.addAll(data);
        this.signedDays = signedDays;
        notifyDataSetChanged();
    }

    @Override
    public StreakViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_streak_reward, parent, false);
        return new StreakViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StreakViewHolder holder, int position) {
        Tier item = items.get(position);
        holder.titleText.setText("连续签到 " + item.days + " 天");
        holder.rewardText.setText("¥" + WalletFormatter.formatAmount(item.rewardCents));

        // Percent of the tier reached, capped at 100. For example, 3 signed days against a 7-day
        // tier gives 300 / 7 = 42. A tier of zero or fewer days counts as complete.
        int progress = item.days > 0 ? Math.min(100, (signedDays * 100) / item.days) : 100;
        // Animates from 0 on every bind, so a row that scrolls back into view replays the fill.
        ObjectAnimator pa = ObjectAnimator.ofInt(holder.progressBar, "progress", 0, progress);
        pa.setDuration(600);
        pa.start();

        // Checked first, so a tier already granted this cycle shows as claimed even when the
        // current count is below its days.
        if (item.grantedThisCycle) {
            holder.statusText.setText("已领取");
            holder.statusText.setTextColor(0xFF1E7D4D);
        } else if (signedDays >= item.days) {
            holder.statusText.setText("已达成");
            holder.statusText.setTextColor(0xFF1E7D4D);
        } else {
            // Always positive here, since this branch runs only when signedDays is below
            // item.days.
            int remaining = item.days - signedDays;
            holder.statusText.setText("还差 " + remaining + " 天");
            holder.statusText.setTextColor(0xFFB85C4A);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class StreakViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView rewardText;
        TextView statusText;
        ProgressBar progressBar;

        StreakViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(IdRes.tv_streak_day);
            rewardText = itemView.findViewById(IdRes.tv_streak_reward);
            statusText = itemView.findViewById(IdRes.tv_streak_status);
            progressBar = itemView.findViewById(IdRes.pb_streak_progress);
        }
    }
}
