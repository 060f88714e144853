/*
 * Shows a list of sign-in income records, one row per record, each with its date, streak length
 * and reward amount. The adapter keeps its own copy of the records. Callers replace the whole list
 * through setItems, which rebinds every row, and each bind reads only the record at its position.
 */
package app.checkin.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import entity.SignInRecord;

import res.IdRes;
import res.LayoutRes;

import com.chat.uikit.wallet.WalletFormatter;

public class IncomeAdapter extends RecyclerView.Adapter<IncomeAdapter.IncomeViewHolder> {

    private final List<SignInRecord> items = new ArrayList<>();

    /**
     * Copies the given records into the adapter's own list, so later changes to the caller's list
     * are not shown. A null argument leaves the list empty.
     */
    public void setItems(List<SignInRecord> data) {
        items.clear();
        if (data != null) items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public IncomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_income, parent, false);
        return new IncomeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(IncomeViewHolder holder, int position) {
        SignInRecord item = items.get(position);
        String date = item.signDate != null ? item.signDate : "";
        // Keeps only the first ten characters, so a value like "2024-03-05 08:30:00" shows as
        // "2024-03-05". Shorter strings show unchanged.
        holder.dateText.setText(date.length() >= 10 ? date.substring(0, 10) : date);
        holder.streakText.setText(item.streakDays > 0 ? "连续 " + item.streakDays + " 天" : "");
        holder.incomeText.setText("+¥" + WalletFormatter.formatAmount(item.rewardCents));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class IncomeViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        TextView streakText;
        TextView incomeText;

        IncomeViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(IdRes.date_text);
            streakText = itemView.findViewById(IdRes.streak_text);
            incomeText = itemView.findViewById(IdRes.income_text);
        }
    }
}
