/*
 * Drives the daily check-in screen from several SignInModel calls: initData loads the rules text
 * and the status, the first successful status picks the month to show, and every month change
 * loads that month's calendar and records. The year and month fields are shared state; zero means
 * no month is shown yet, and month responses are dropped unless they still match those fields.
 * Signing in shows a reward toast, then reloads the status and, once a month is shown, that month.
 */
package com.chat.uikit.checkin;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.WalletFormatter;
import com.test.demo2.R;

import java.util.Calendar;
import java.util.List;

import app.checkin.ui.IncomeAdapter;
import app.checkin.ui.SignCalendarAdapter;
import app.checkin.ui.StreakAdapter;
import app.network.ApiCallback;
import databinding.ActCheckinBinding;
import entity.SignInActivity;
import entity.SignInCalendar;
import entity.SignInRecord;
import entity.SignInResult;
import entity.SignInStatus;
import signin.model.SignInModel;

/**
 * Daily check-in: today's state and streak, a sign-in button, the month calendar with its
 * records (one month at a time), the streak rewards and the activity's rules.
 */
public class CheckinActivity extends WKBaseActivity<ActCheckinBinding> {
    private SignCalendarAdapter calendarAdapter;
    private final StreakAdapter streakAdapter = new StreakAdapter();
    private final IncomeAdapter incomeAdapter = new IncomeAdapter();
    /** The month shown; 0 until the first status names the server's today. */
    private int year, month;
    /**
     * The day last tapped in the calendar; it outlives month changes and is given back to the
     * adapter after each calendar load, so the highlight survives a reload.
     */
    private String selectedDate;

    @Override
    protected ActCheckinBinding getViewBinding() {
        return ActCheckinBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.checkin);
    }

    @Override
    protected void initView() {
        // A tap on a day stores it and highlights it at once.
        calendarAdapter = new SignCalendarAdapter(day -> {
            selectedDate = day.date;
            calendarAdapter.setSelectedDate(day.date);
        });
        // Seven columns, one per weekday.
        wkVBinding.calendarRecycler.setLayoutManager(new GridLayoutManager(this, 7));
        wkVBinding.calendarRecycler.setAdapter(calendarAdapter);
        initAdapter(wkVBinding.streakRecycler, streakAdapter);
        initAdapter(wkVBinding.recordsRecycler, incomeAdapter);
    }

    @Override
    protected void initListener() {
        wkVBinding.signInBtn.setOnClickListener(v -> signIn());
        wkVBinding.prevMonthTv.setOnClickListener(v -> showMonth(year, month - 1));
        wkVBinding.nextMonthTv.setOnClickListener(v -> showMonth(year, month + 1));
    }

    @Override
    protected void initData() {
        // The rules text loads on its own; a failure here only shows a toast and does not stop the
        // status load.
        SignInModel.getInstance().loadActivity(new ApiCallback<SignInActivity>() {
            @Override
            public void onSuccess(SignInActivity activity) {
                wkVBinding.ruleTv.setText(activity.ruleText);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
        loadStatus();
    }

    private void loadStatus() {
        SignInModel.getInstance().loadStatus(new ApiCallback<SignInStatus>() {
            @Override
            public void onSuccess(SignInStatus status) {
                showStatus(status);
                // The first month shown is the server's, whose today may differ from the device's.
                if (year == 0 && status.today != null && status.today.length() >= 7) {
                    // Characters 0-3 of today are read as the year and 5-6 as the month. This runs
                    // only while year is 0, so a later status reload, such as after a sign-in,
                    // keeps the month the user moved to.
                    showMonth(Integer.parseInt(status.today.substring(0, 4)), Integer.parseInt(status.today.substring(5, 7)));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
                // Falls back to the device's month only when none is shown yet; Calendar.MONTH
                // counts from 0, hence the +1.
                if (year == 0) {
                    Calendar now = Calendar.getInstance();
                    showMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
                }
            }
        });
    }

    private void showStatus(SignInStatus status) {
        wkVBinding.statusTv.setText(status.signedToday ? R.string.checkin_signed_today : R.string.checkin_not_signed_today);
        wkVBinding.streakTv.setText(getString(R.string.checkin_streak, status.streakDays));
        wkVBinding.summaryTv.setText(getString(R.string.checkin_summary, status.monthDays, status.totalDays,
                WalletFormatter.formatAmount(status.totalRewardCents)));
        wkVBinding.signInBtn.setText(status.signedToday ? getString(R.string.checkin_signed_today)
                : getString(R.string.checkin_sign_in_reward, WalletFormatter.formatAmount(status.todayRewardCents)));
        streakAdapter.setItems(status.tiers, status.streakDays);
    }

    /** Shows the month (1-12; 0 and 13 roll into the year before and after) and loads its days and records. */
    private void showMonth(int y, int m) {
        // Wraps by one step only: m = 0 gives December of y - 1 and m = 13 gives January of y + 1.
        // The prev and next buttons only ever pass month - 1 or month + 1.
        year = m < 1 ? y - 1 : m > 12 ? y + 1 : y;
        month = m < 1 ? 12 : m > 12 ? 1 : m;
        wkVBinding.monthTv.setText(getString(R.string.checkin_month, year, month));
        loadMonth();
    }

    private void loadMonth() {
        // Captures the requested month so each callback can tell whether the user has moved on
        // since.
        final int y = year, m = month;
        SignInModel.getInstance().loadCalendar(y, m, new ApiCallback<SignInCalendar>() {
            @Override
            public void onSuccess(SignInCalendar calendar) {
                // Drops a late answer for a month no longer shown, so quick taps on prev and next
                // cannot leave another month's days on screen.
                if (y != year || m != month) return;
                calendarAdapter.setData(calendar);
                calendarAdapter.setSelectedDate(selectedDate);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
        SignInModel.getInstance().loadRecords(y, m, new ApiCallback<List<SignInRecord>>() {
            @Override
            public void onSuccess(List<SignInRecord> records) {
                if (y != year || m != month) return;
                incomeAdapter.setItems(records);
                // An empty month shows the empty text instead of a blank list.
                wkVBinding.recordsEmptyTv.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void signIn() {
        SignInModel.getInstance().signIn(new ApiCallback<SignInResult>() {
            @Override
            public void onSuccess(SignInResult result) {
                showToast(getString(R.string.checkin_signed_reward, WalletFormatter.formatAmount(result.rewardCents)));
                loadStatus();
                // Reloads the shown month so the new sign-in shows in the calendar and records. It
                // is skipped while no month is shown, because the first successful status then
                // loads one.
                if (year != 0) loadMonth();
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
