/*
 * Lays out a grid of sign-in days in week columns that start on Monday, and styles each day by its
 * status, reward and selection. setData rebuilds the cell list and clears any selection. It puts
 * null placeholder cells before the first day so that day lands in its weekday column.
 * setSelectedDate and indexOfDate find cells by their date string. A tap on a real day plays a
 * brief shrink animation and hands that day to the listener given at construction.
 */
package app.checkin.ui;

import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import entity.SignInCalendar;
import entity.SignInCalendar.Day;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

import com.chat.uikit.wallet.WalletFormatter;

public class SignCalendarAdapter extends RecyclerView.Adapter<SignCalendarAdapter.DayViewHolder> {

    private final List<Day> dayItems = new ArrayList<>();
    /**
     * Date string of the highlighted day, or null. Each bind compares it with the day's date.
     */
    private String selectedDate;
    private final DayClickListener listener;

    public interface DayClickListener {
        void onDaySelected(Day day);
    }

    public SignCalendarAdapter(DayClickListener listener) {
        this.listener = listener;
    }

    public void setData(SignInCalendar data) {
        dayItems.clear();
        // Reset here so a selection from the previous data set is not carried into the new one.
        selectedDate = null;
        if (data != null && data.days != null && !data.days.isEmpty()) {
            // null 项作为首日之前的空白格
            int offset = getWeekdayOffset(data.days.get(0).date);
            for (int i = 0; i < offset; i++) {
                dayItems.add(null);
            }
            dayItems.addAll(data.days);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds the cell of the old selection and the first cell whose date equals the new date. A
     * null date stores null and only clears the old selection.
     */
    public void setSelectedDate(String date) {
        // Looked up before the field is overwritten, so the previously selected cell can still be
        // found and redrawn.
        int old = indexOfDate(selectedDate);
        selectedDate = date;
        if (old >= 0) notifyItemChanged(old);
        for (int i = 0; i < dayItems.size(); i++) {
            Day d = dayItems.get(i);
            if (d != null && date != null && date.equals(d.date)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Returns the position of the first real day whose date matches, counting the leading
     * placeholder cells. Returns -1 for a null date or when nothing matches.
     */
    public int indexOfDate(String date) {
        if (date == null) return -1;
        for (int i = 0; i < dayItems.size(); i++) {
            Day d = dayItems.get(i);
            if (d != null && date.equals(d.date)) return i;
        }
        return -1;
    }

    // 以周一为首列，返回该日期（yyyy-MM-dd）前的空白格数，解析失败时为 0
    private int getWeekdayOffset(String date) {
        try {
            String[] parts = date.split("-");
            Calendar c = Calendar.getInstance();
            c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            int day = c.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7. So Monday (2) gives 0, Saturday
            // (7) gives 12 % 7 = 5, and Sunday (1) gives 6, the last column.
            return (day + 5) % 7;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_sign_calendar_day, parent, false);
        return new DayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        Day day = dayItems.get(position);
        // Placeholder cells are cleared fully, including the click handler, because a recycled
        // holder may still carry a real day's content and listener.
        if (day == null) {
            holder.dayText.setText("");
            holder.statusText.setVisibility(View.GONE);
            holder.amountText.setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(0);
            holder.itemView.setOnClickListener(null);
            return;
        }

        String dateStr = day.date != null ? day.date : "";
        // For "2024-03-05" this takes "05", which the parse below turns into "5". If parsing
        // fails, the raw text is shown.
        String dayNum = dateStr.length() >= 10 ? dateStr.substring(8, 10) : dateStr;
        try {
            dayNum = String.valueOf(Integer.parseInt(dayNum));
        } catch (Exception ignored) {
        }
        holder.dayText.setText(dayNum);

        String status = day.status != null ? day.status : "";
        boolean isSelected = selectedDate != null && selectedDate.equals(dateStr);

        // Both extra labels start hidden on every bind, so a recycled holder does not keep labels
        // from its previous day. Only the branches below turn them back on.
        holder.statusText.setVisibility(View.GONE);
        holder.amountText.setVisibility(View.GONE);

        // A selected day gets the signed style whatever its actual status, so a selected pending
        // or missed day looks signed.
        if ("signed".equals(status) || isSelected) {
            holder.itemView.setBackgroundResource(DrawableRes.bg_pick_day_selected);
            holder.dayText.setTextColor(0xFF1E7D4D);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("✓");
            holder.statusText.setTextColor(0xFF1E7D4D);
            if (day.rewardCents > 0) {
                holder.amountText.setVisibility(View.VISIBLE);
                holder.amountText.setText("¥" + WalletFormatter.formatAmount(day.rewardCents));
            }
        } else if ("today_pending".equals(status)) {
            holder.itemView.setBackgroundResource(DrawableRes.bg_pick_day_today_selected);
            holder.dayText.setTextColor(0xFF1F2A37);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("待签");
            holder.statusText.setTextColor(0xFFB85C4A);
        } else if ("future".equals(status)) {
            holder.itemView.setBackgroundResource(0);
            holder.dayText.setTextColor(0xFFC0C4CC);
        } else if ("missed".equals(status)) {
            holder.itemView.setBackgroundResource(DrawableRes.bg_pick_day_missed_selected);
            holder.dayText.setTextColor(0xFF9CA3AF);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("—");
            holder.statusText.setTextColor(0xFF9CA3AF);
        } else {
            holder.itemView.setBackgroundResource(0);
            holder.dayText.setTextColor(0xFF1F2A37);
            holder.statusText.setVisibility(View.GONE);
        }

        // The listener receives the Day captured at bind time. The two scale animations run in
        // parallel, and the listener is called right away, not after they finish.
        holder.itemView.setOnClickListener(v -> {
            ObjectAnimator sx = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0.94f, 1f).setDuration(180);
            ObjectAnimator sy = ObjectAnimator.ofFloat(v, "scaleY", 1f, 0.94f, 1f).setDuration(180);
            sx.start();
            sy.start();
            if (listener != null) listener.onDaySelected(day);
        });
    }

    @Override
    public int getItemCount() {
        return dayItems.size();
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        TextView statusText;
        TextView amountText;

        DayViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(IdRes.day_text);
            statusText = itemView.findViewById(IdRes.status_text);
            amountText = itemView.findViewById(IdRes.amount_text);
        }
    }
}
