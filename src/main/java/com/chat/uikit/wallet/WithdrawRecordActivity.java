/*
 * Loads the user's withdrawals through WalletModel.queryWithdraws one page at a time, keeps every
 * loaded row in items, and gives the adapter a copy after each page. Each onResume starts again
 * from page 1. Reaching the bottom of the list asks for page + 1 while hasMore is true. The
 * loading flag lets only one request run at a time, and page keeps the number of the last page
 * that loaded.
 */
package com.chat.uikit.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.entity.WalletWithdraw;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiCallback;
import databinding.ActivityWithdrawRecordBinding;
import resources.StringRes;
import wallet.WalletModel;
import wallet.ui.WithdrawAdapter;

/** The user's withdrawals, newest first, a page at a time; a row opens its detail. */
public class WithdrawRecordActivity extends WKBaseActivity<ActivityWithdrawRecordBinding> {
    /**
     * A reply of exactly 20 rows sets hasMore, so paging goes on. A reply of 7 rows ends it.
     */
    private static final int PAGE_SIZE = 20;
    private final WithdrawAdapter adapter = new WithdrawAdapter();
    private final List<WalletWithdraw> items = new ArrayList<>();
    private int page;
    /**
     * Set before each request and cleared in both callbacks. While it is true, load ignores calls,
     * so a burst of onScrolled events sends only one request.
     */
    private boolean loading;
    /**
     * Starts false, so no next page is asked for until a full first page has come back.
     */
    private boolean hasMore;

    @Override
    protected ActivityWithdrawRecordBinding getViewBinding() {
        return ActivityWithdrawRecordBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(StringRes.withdraw_records);
    }

    @Override
    protected void initView() {
        initAdapter(wkVBinding.recyclerView, adapter);
        // Passes the tapped row's order_no to the detail screen as the extra "order_no".
        adapter.setOnItemClickListener((a, view, position) -> startActivity(new Intent(this, WithdrawDetailActivity.class)
                .putExtra("order_no", adapter.getItem(position).order_no)));
        wkVBinding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // canScrollVertically(1) is false once the list cannot move further down.
                if (hasMore && !rv.canScrollVertically(1)) load(page + 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts at page 1 on every resume. On success this replaces any later pages that were
        // loaded before.
        load(1);
    }

    private void load(int p) {
        if (loading) return;
        loading = true;
        WalletModel.sharedInstance().queryWithdraws(null, p, new ApiCallback<List<WalletWithdraw>>() {
            @Override
            public void onSuccess(List<WalletWithdraw> list) {
                loading = false;
                page = p;
                hasMore = list.size() == PAGE_SIZE;
                // Only page 1 clears the old rows. Later pages are appended, so page 2 after page
                // 1 gives 40 rows.
                if (p == 1) items.clear();
                items.addAll(list);
                // The adapter gets a new list, so it never holds items itself.
                adapter.setList(new ArrayList<>(items));
                // The empty view shows only when no row at all has loaded, not when a later page
                // comes back empty.
                wkVBinding.emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int code, String msg) {
                loading = false;
                // page and hasMore are left as they were, so the next scroll to the bottom asks
                // for the same page again.
                showToast(msg);
            }
        });
    }
}
