/*
 * Tests the check-in screen for user u10001. Each test seeds sign-in records and the balance
 * straight into the server's store, opens CheckinActivity and waits on the bound views. Calendar
 * cells are found through the adapter's date index. A label counts as shown only while it is
 * visible, so a hidden label reads as null.
 */
package com.chat.uikit.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;

import app.checkin.ui.SignCalendarAdapter;
import databinding.ActCheckinBinding;

/** The daily check-in screen of alice, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest extends ServerTest {
    /**
     * Computed in a fixed zone rather than the device default, so the dates seeded and looked up
     * name the same day wherever the test runs.
     */
    private final LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
    private ActCheckinBinding b;

    @Before
    public void signIn() {
        login("alice", "alice123");
    }

    /** A past check-in of alice on the server. */
    private void record(LocalDate date, int streak, long cents) {
        JSONObject r = new JSONObject();
        r.put("sign_date", date.toString());
        r.put("streak_days", streak);
        r.put("reward_cents", cents);
        records().add(r);
    }

    private JSONArray records() {
        JSONObject all = server.store.data.getJSONObject("signin").getJSONObject("records");
        // The per-user array is created on first use, so record and records also work when the
        // store has no entry for the user yet.
        if (!all.containsKey("u10001")) all.put("u10001", new JSONArray());
        return all.getJSONArray("u10001");
    }

    private long balance() {
        // The balance is in cents: a ¥1.10 reward raises it by 110.
        return server.store.user("u10001").getLongValue("balance");
    }

    private void open() {
        b = ActCheckinBinding.bind(root(Robolectric.buildActivity(CheckinActivity.class).setup().get()));
        // Opening is done once the status text is filled in and today's cell has a view holder.
        waitFor(() -> b.statusTv.length() > 0 && cell(today) != null);
    }

    private void showMonth(YearMonth month, View arrow) {
        arrow.performClick();
        // The month title is matched without zero padding, so month 3 must read as 3月; the first
        // day's cell must also exist.
        waitFor(() -> b.monthTv.getText().toString().equals(month.getYear() + "年" + month.getMonthValue() + "月")
                && cell(month.atDay(1)) != null);
    }

    /** The calendar cell of the date, once laid out. */
    private View cell(LocalDate date) {
        int i = ((SignCalendarAdapter) b.calendarRecycler.getAdapter()).indexOfDate(date.toString());
        // A negative index means the date is not in the grid, and a null holder means its cell is
        // not laid out; either case gives null.
        RecyclerView.ViewHolder holder = i < 0 ? null : b.calendarRecycler.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view, int id) {
        TextView v = view.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    private int recordsInMonth(LocalDate... dates) {
        int n = 0;
        // Only dates in today's month count, since the records list follows the month shown. If
        // today is the 2nd, minusDays(4) falls in the month before and is left out.
        for (LocalDate d : dates) if (YearMonth.from(d).equals(YearMonth.from(today))) n++;
        return n;
    }

    @Test
    public void opensWithTodaysStateStreakCalendarAndRecords() {
        record(today.minusDays(4), 1, 10);
        record(today.minusDays(2), 1, 10);
        record(today.minusDays(1), 2, 10);
        open();
        assertEquals("今日未签到", b.statusTv.getText().toString());
        // the day without a check-in (-3) ends the streak
        assertEquals("已连续签到 2 天", b.streakTv.getText().toString());
        assertEquals("签到领 ¥0.10", b.signInBtn.getText().toString());
        assertEquals("待签", text(cell(today), R.id.status_text));
        View tier3 = b.streakRecycler.getChildAt(0);
        assertEquals("连续签到 3 天", text(tier3, R.id.tv_streak_day));
        assertEquals("¥1.00", text(tier3, R.id.tv_streak_reward));
        // A streak of two days against the three-day tier leaves 1 day to go.
        assertEquals("还差 1 天", text(tier3, R.id.tv_streak_status));
        int mine = recordsInMonth(today.minusDays(4), today.minusDays(2), today.minusDays(1));
        // The records list and its empty label must agree: with no record this month, the label
        // shows and no rows do.
        waitFor(() -> b.recordsRecycler.getChildCount() == mine
                && (b.recordsEmptyTv.getVisibility() == View.VISIBLE) == (mine == 0));
        assertEquals(server.store.data.getJSONObject("signin").getJSONObject("activity").getString("rule_text"),
                b.ruleTv.getText().toString());
    }

    @Test
    public void signsInOnceADayWithTheStreakReward() {
        record(today.minusDays(2), 1, 10);
        record(today.minusDays(1), 2, 10);
        long before = balance();
        open();
        b.signInBtn.performClick();
        // The records list grows to today's entry plus the seeded entries from this month.
        waitFor(() -> "今日已签到".equals(b.statusTv.getText().toString()) && "✓".equals(text(cell(today), R.id.status_text))
                && b.recordsRecycler.getChildCount() == 1 + recordsInMonth(today.minusDays(2), today.minusDays(1)));
        // the daily 0.10 and the 3-day tier's 1.00, both into the wallet
        assertEquals("签到成功 +¥1.10", ShadowToast.getTextOfLatestToast());
        assertEquals("已连续签到 3 天", b.streakTv.getText().toString());
        assertEquals("已领取", text(b.streakRecycler.getChildAt(0), R.id.tv_streak_status));
        assertEquals("¥1.10", text(cell(today), R.id.amount_text));
        View newest = b.recordsRecycler.getChildAt(0);
        assertEquals(today.toString(), text(newest, R.id.date_text));
        assertEquals("连续 3 天", text(newest, R.id.streak_text));
        assertEquals("+¥1.10", text(newest, R.id.income_text));
        // The ledger entry at index 0 is expected to be the new check-in reward.
        assertEquals(before + 110, balance());
        assertEquals("checkin_reward", server.store.list("ledger").getJSONObject(0).getString("biz_type"));

        ShadowToast.reset();
        b.signInBtn.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("今日已签到，明天再来吧", ShadowToast.getTextOfLatestToast());
        // A second sign-in on the same day changes neither the balance nor the records: the two
        // seeded entries plus today's make 3.
        assertEquals(before + 110, balance());
        assertEquals(3, records().size());
    }

    @Test
    public void anotherMonthLoadsItsCalendarAndRecords() {
        YearMonth prev = YearMonth.from(today).minusMonths(1);
        record(prev.atDay(1), 1, 10);
        record(prev.atDay(2), 2, 10);
        open();
        // If the 1st is a Wednesday, getDayOfWeek gives 3, so the 1st sits at index 2 of the grid.
        showMonth(prev, b.prevMonthTv);
        // Monday-first: the 1st sits in its weekday's column
        assertEquals(prev.atDay(1).getDayOfWeek().getValue() - 1,
                ((SignCalendarAdapter) b.calendarRecycler.getAdapter()).indexOfDate(prev.atDay(1).toString()));
        assertEquals("✓", text(cell(prev.atDay(1)), R.id.status_text));
        assertEquals("¥0.10", text(cell(prev.atDay(2)), R.id.amount_text));
        // A past day without a check-in shows a dash, while a future day's status label is hidden.
        assertEquals("—", text(cell(prev.atDay(3)), R.id.status_text));
        waitFor(() -> b.recordsRecycler.getChildCount() == 2);
        assertEquals(prev.atDay(2).toString(), text(b.recordsRecycler.getChildAt(0), R.id.date_text));
        assertEquals(View.GONE, b.recordsEmptyTv.getVisibility());

        YearMonth next = YearMonth.from(today).plusMonths(1);
        // The first click returns to the current month, and showMonth then clicks again to reach
        // the next one.
        b.nextMonthTv.performClick();
        showMonth(next, b.nextMonthTv);
        assertNull(text(cell(next.atDay(1)), R.id.status_text));
        waitFor(() -> b.recordsEmptyTv.getVisibility() == View.VISIBLE && b.recordsRecycler.getChildCount() == 0);
    }

    @Test
    public void choosingAnotherDayMovesTheHighlight() {
        open();
        YearMonth next = YearMonth.from(today).plusMonths(1);
        showMonth(next, b.nextMonthTv);
        cell(next.atDay(10)).performClick();
        // On a future day the ✓ label marks the chosen cell, and choosing another day hides it on
        // the previous one.
        waitFor(() -> "✓".equals(text(cell(next.atDay(10)), R.id.status_text)));
        cell(next.atDay(11)).performClick();
        waitFor(() -> "✓".equals(text(cell(next.atDay(11)), R.id.status_text)));
        assertNull(text(cell(next.atDay(10)), R.id.status_text));
    }
}
