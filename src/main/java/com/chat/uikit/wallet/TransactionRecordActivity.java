/*
 * Shows the wallet ledger as a paged, filterable list with a summary of the current month. Pages
 * from WalletModel.queryLedger go into the shared items cache: loadPage appends them or, on a
 * refresh, replaces the cache. refreshList then filters the cache through the selected Filter into
 * the adapter, and updateSummary recomputes the month totals. Paging runs as page++ followed by
 * loadPage(false), triggered by scrolling to the last row or by the end check posted after each
 * page. The loading flag, hasMore and loadSeq together keep one request at a time and drop stale
 * answers.
 */
package com.chat.uikit.wallet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.wallet.entity.WalletLedgerItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.network.ApiCallback;

import databinding.TransactionRecordBinding;

import wallet.WalletModel;

import res.ColorRes;
import res.DrawableRes;
import res.StringRes;

import wallet.ui.LedgerAdapter;

public class TransactionRecordActivity extends WKBaseActivity<TransactionRecordBinding> {
    /**
     * 流水筛选类型：与钱包 biz_type 对应。
     */
    private enum Filter {
        ALL("全部"),
        REDPACKET("红包"),
        TRANSFER("转账"),
        WITHDRAW("提现"),
        RECHARGE("充值");

        final String label;
        Filter(String label) { this.label = label; }

        /** 判断该条流水是否符合当前筛选条件 */
        boolean matches(WalletLedgerItem item) {
            // A null biz_type matches only ALL, because REDPACKET checks for null before
            // startsWith and the other cases call equals on the literals. REDPACKET accepts any
            // type beginning with "redpacket", while the other filters need one of their exact
            // values.
            if (this == ALL) return true;
            switch (this) {
                case REDPACKET:
                    return item.biz_type != null && item.biz_type.startsWith("redpacket");
                case TRANSFER:
                    return "transfer".equals(item.biz_type)
                            || "transfer_in".equals(item.biz_type)
                            || "transfer_refund".equals(item.biz_type);
                case WITHDRAW:
                    return "withdraw".equals(item.biz_type);
                case RECHARGE:
                    return "recharge".equals(item.biz_type)
                            || "manual_recharge".equals(item.biz_type);
                default:
                    return true;
            }
        }
    }

    private LedgerAdapter adapter;
    /**
     * The 1-based page passed to queryLedger. It is raised before an append request and lowered
     * again if that request fails.
     */
    private int page = 1;
    /** 已加载的流水缓存（所有筛选项共用的数据源），筛选在本地内存中进行。 */
    private final List<WalletLedgerItem> items = new ArrayList<>();
    private Filter filter = Filter.ALL;
    /** 筛选标签视图列表，便于切换时重置所有标签的选中态。 */
    private final List<TextView> filterViews = new ArrayList<>();
    /** 是否正在加载一页数据（防重入）。 */
    private boolean loading = false;
    /** 后端是否可能还有下一页（上一页返回满 20 条时为 true）。 */
    private boolean hasMore = true;
    /** 是否处于"加载失败，显示重试按钮"状态。 */
    private boolean showRetry = false;
    /**
     * Counts loadPage calls. An answer to an earlier call than the latest, such as a next page
     * still in flight when onResume refreshes, is dropped.
     */
    private int loadSeq;

    @Override protected TransactionRecordBinding getViewBinding() { return TransactionRecordBinding.inflate(getLayoutInflater()); }
    @Override protected void setTitle(TextView tvTitle) { tvTitle.setText(StringRes.transactionRecordTitle); }

    @Override
    protected void initView() {
        adapter = new LedgerAdapter();
        initAdapter(wkVBinding.recyclerView, adapter);
        addFilterTabs();
        updateSummary();
        wkVBinding.loadingView.setVisibility(View.GONE);
        wkVBinding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls trigger paging, and only when no request is pending and
                // the last page was full. count is the adapter size, which is the filtered list.
                // Example: with 20 rows shown, last visible position 19 >= 19, so page becomes 2
                // and loadPage(false) appends.
                if (dy > 0 && !loading && hasMore) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        LinearLayoutManager llm = (LinearLayoutManager) lm;
                        int count = llm.getItemCount();
                        if (count > 0 && llm.findLastVisibleItemPosition() >= count - 1) {
                            page++;
                            loadPage(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reloads from page 1. Clearing loading keeps the reentry
        // guard in loadPage from skipping this refresh; a page still in flight is then dropped.
        page = 1;
        loading = false;
        hasMore = true;
        loadPage(true);
    }

    /** 动态创建筛选标签按钮。 */
    private void addFilterTabs() {
        ViewGroup container = wkVBinding.filterContainer;
        for (Filter f : Filter.values()) {
            TextView tv = new TextView(this);
            tv.setText(f.label);
            tv.setTextSize(13f);
            tv.setBackgroundResource(DrawableRes.filterTabBackground);
            tv.setTextColor(getResources().getColorStateList(ColorRes.filterTabText));
            // Padding and margin are given in dp and scaled by the screen density. At density 2.0
            // this gives 28 px, 14 px and a 16 px margin.
            int hPad = (int) (14 * getResources().getDisplayMetrics().density);
            int vPad = (int) (7 * getResources().getDisplayMetrics().density);
            tv.setPadding(hPad, vPad, hPad, vPad);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd((int) (8 * getResources().getDisplayMetrics().density));
            tv.setLayoutParams(lp);
            tv.setSelected(f == filter);
            // Each listener captures its own Filter and TextView, so a click selects exactly that
            // pair.
            tv.setOnClickListener(v -> onFilterSelected(f, tv, v));
            filterViews.add(tv);
            container.addView(tv);
        }
    }

    /**
     * 切换筛选标签并在内存中重新过滤列表。
     *
     * @param f   选中的筛选项
     * @param tab 对应的标签视图，本方法将其设为选中态
     * @param v   触发点击的视图（未使用）
     */
    private void onFilterSelected(Filter f, TextView tab, View v) {
        // 筛选不重新请求网络,直接在内存中过滤并刷新列表
        this.filter = f;
        for (TextView t : filterViews) t.setSelected(t == tab);
        refreshList();
    }

    /** 从缓存中按当前筛选条件过滤并加载到适配器显示，同时更新空状态提示。 */
    private void refreshList() {
        List<WalletLedgerItem> filtered = new ArrayList<>();
        for (WalletLedgerItem item : items) {
            if (filter.matches(item)) filtered.add(item);
        }
        adapter.setList(filtered);
        // Nothing loaded shows either the clickable retry text or the no-records text. Loaded
        // items that all fail the filter show the filtered-empty text, and otherwise the hint is
        // hidden. Clearing the listener keeps an old retry handler from firing on the other texts.
        if (items.isEmpty()) {
            if (showRetry) {
                wkVBinding.tvEmpty.setText(StringRes.loadFailedRetry);
                wkVBinding.tvEmpty.setVisibility(View.VISIBLE);
                wkVBinding.tvEmpty.setOnClickListener(v -> onRetryClick(v));
            } else {
                wkVBinding.tvEmpty.setText(StringRes.noRecords);
                wkVBinding.tvEmpty.setVisibility(View.VISIBLE);
                wkVBinding.tvEmpty.setOnClickListener(null);
            }
        } else if (filtered.isEmpty()) {
            wkVBinding.tvEmpty.setText(StringRes.noFilteredRecords);
            wkVBinding.tvEmpty.setVisibility(View.VISIBLE);
            wkVBinding.tvEmpty.setOnClickListener(null);
        } else {
            wkVBinding.tvEmpty.setVisibility(View.GONE);
            wkVBinding.tvEmpty.setOnClickListener(null);
        }
    }

    /** 点击重试按钮时重置页码并重新加载首页。 */
    private void onRetryClick(View view) {
        // Page 1 plus refresh makes the answer replace the cache instead of appending to it.
        page = 1;
        loadPage(true);
    }

    /** 列表已无法继续向下滚动时自动加载下一页。 */
    private void loadMoreIfAtEnd() {
        if (loading || !hasMore) return;
        // If canScrollVertically(1) is false, the content ends inside the view, for example when a
        // first page of 20 short rows does not fill the screen. The next page is then fetched
        // without any scroll event.
        if (!wkVBinding.recyclerView.canScrollVertically(1)) {
            page++;
            loadPage(false);
        }
    }

    /**
     * 拉取一页流水。
     *
     * @param refresh true=重新加载首页(清空缓存);false=追加下一页
     */
    private void loadPage(boolean refresh) {
        if (loading) return;
        loading = true;
        // Both callbacks compare seq with the latest loadSeq and return before touching loading. A
        // dropped answer therefore leaves the flag to the newer request.
        final int seq = ++loadSeq;
        WalletModel.sharedInstance().queryLedger(page, new ApiCallback<List<WalletLedgerItem>>() {
            @Override public void onSuccess(List<WalletLedgerItem> list) {
                if (seq != loadSeq) return;
                loading = false;
                showRetry = false;
                // The cache is cleared only when the answer arrives, so the old list stays visible
                // while page 1 loads. A null list adds nothing.
                if (refresh) items.clear();
                if (list != null) items.addAll(list);
                refreshList();
                updateSummary();
                // A page of at least 20 entries means more may follow: 20 sets hasMore, while 19
                // or a null list clears it until onResume resets it. It is set before
                // scheduleLoadMore, which reads it.
                hasMore = list != null && list.size() >= 20;
                scheduleLoadMore();
            }
            @Override public void onFail(int code, String msg) {
                if (seq != loadSeq) return;
                loading = false;
                // Undoes the page++ made before an append, so the next trigger asks for the same
                // page again.
                if (!refresh && page > 1) page--;
                showToast(msg);
                // The retry state appears only when a refresh fails with nothing cached. A failed
                // refresh over existing items keeps them and only shows the toast.
                if (refresh && items.isEmpty()) {
                    showRetry = true;
                    wkVBinding.tvEmpty.setText(StringRes.loadFailedRetry);
                    wkVBinding.tvEmpty.setVisibility(View.VISIBLE);
                    wkVBinding.tvEmpty.setOnClickListener(v -> onRetryClick(v));
                }
            }
        });
    }

    /** 投递到列表的消息队列中，稍后检查是否需要加载更多。 */
    private void scheduleLoadMore() {
        if (hasMore && !loading) {
            // Posting defers the check until the RecyclerView has taken the new list, so
            // canScrollVertically sees the added rows. Each successful page schedules another
            // check, so loading continues until the list overflows the screen or a short page
            // arrives.
            wkVBinding.recyclerView.post(this::loadMoreIfAtEnd);
        }
    }

    /**
     * 遍历缓存中属于本月的条目,累计月收入(credit)与月支出(debit + frozen_debit),
     * 刷新月份标题以及收入、支出和结余金额。
     */
    private void updateSummary() {
        Date now = new Date();
        // An entry belongs to this month only if created_at starts with the same "yyyy-MM" text,
        // so a null or differently formatted timestamp is skipped. Only loaded pages are summed.
        String monthPrefix = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(now);
        long income = 0, expense = 0;
        for (WalletLedgerItem item : items) {
            if (item.created_at == null) continue;
            if (!item.created_at.startsWith(monthPrefix)) continue;
            // Example: credit 500, debit 200 and frozen_debit 100 give income 500, expense 300 and
            // net 200. Any other direction counts toward neither total.
            if ("credit".equals(item.direction)) income += item.amount_cents;
            else if ("debit".equals(item.direction) || "frozen_debit".equals(item.direction)) expense += item.amount_cents;
        }
        wkVBinding.tvMonth.setText(new SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(now));
        wkVBinding.tvMonthIncome.setText("¥" + WalletFormatter.formatAmount(income));
        wkVBinding.tvMonthExpense.setText("¥" + WalletFormatter.formatAmount(expense));
        wkVBinding.tvMonthNet.setText("¥" + WalletFormatter.formatAmount(income - expense));
    }
}
