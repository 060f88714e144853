/*
 * Builds a screen of feature entries, a banner, the user's own app grid and a category-tabbed app
 * grid, each filled from a server request. startLoading sends four requests at once: banners,
 * featured entries, categories and user apps. A reply from an older load is dropped. Otherwise it
 * fills or hides its view, then calls onRequestFinished, which closes pull-to-refresh when the
 * pending count reaches zero and shows an error layout once four failures are counted. Category
 * apps and checkin state load outside that count. Clicks send entries, banners and apps to native
 * screens, a web view or a placeholder screen.
 */
package com.chat.uikit.workplace.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.ToastHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chat.base.act.WKWebViewActivity;
import com.chat.base.base.WKBaseFragment;
import com.chat.base.net.entity.CommonResponse;
import com.chat.scan.WKScanActivity;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.checkin.CheckinActivity;
import com.chat.uikit.customerservice.entity.CSServiceAccount;
import com.chat.uikit.favorite.FavoriteListActivity;
import com.chat.uikit.label.LabelListActivity;
import com.chat.uikit.live.LiveListActivity;
import com.chat.uikit.moments.MomentsActivity;
import com.chat.uikit.search.remote.GlobalActivity;
import com.chat.uikit.sticker.StickerShopActivity;
import com.chat.uikit.teaminvite.TeamInviteActivity;
import com.chat.uikit.workplace.DiscoverPlaceholderActivity;
import com.chat.uikit.workplace.entity.DiscoverEntry;
import com.chat.uikit.workplace.entity.WorkplaceApp;
import com.chat.uikit.workplace.entity.WorkplaceBanner;
import com.chat.uikit.workplace.entity.WorkplaceCategory;

import f4.ClickHelper;

import core.AppContextHolder;

import app.workplace.DiscoverEntryAdapter;
import app.workplace.WorkplaceAppAdapter;
import app.workplace.WorkplaceBannerAdapter;
import app.workplace.WorkplaceCategoryAdapter;

import l7.WorkplaceRepository;

import entity.SignInActivity;
import entity.SignInStatus;

import signin.model.SignInModel;

import q5.CustomerServiceModel;

import r5.WorkplaceFragmentBinding;

import app.network.ApiCallback;

import z4.StringRes;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作台首页
 */
public class WorkplaceFragment extends WKBaseFragment<WorkplaceFragmentBinding> {

    /** 顶部 banner 适配器 */
    private WorkplaceBannerAdapter bannerAdapter;
    /** 顶部入口 适配器 */
    private DiscoverEntryAdapter entryAdapter;
    /** 底部应用网格 适配器 */
    private WorkplaceAppAdapter appAdapter;
    /** 底部应用 分类tab 适配器 */
    private WorkplaceCategoryAdapter categoryAdapter;
    /** 应用中心 当前分类应用列表 适配器 */
    private WorkplaceAppAdapter categoryAppsAdapter;
    /**
     * Holds the categories from the last successful load in the order received; a null reply
     * becomes an empty list, and item 0 is the tab selected after each load.
     */
    private List categories = new ArrayList<>();
    /**
     * Set to 4 by startLoading and decremented once per finished top-level request; a toggle's
     * reload of the user's apps adds one. When it reaches zero, the refresh indicator is closed.
     */
    private int pendingRequests = 0;
    /**
     * Set by pull-to-refresh or retry and cleared when a load finishes with the fragment attached,
     * so only user-started loads end with the "refresh finished" toast.
     */
    private boolean showFinishedToast = false;
    /**
     * Counts failed top-level requests since the last startLoading. onRequestFinished shows the
     * error layout at four or more: four failures out of four show it, while three still show the
     * normal content.
     */
    private int failureCount = 0;
    /**
     * Bumped by startLoading. The replies of an earlier load are dropped, so they leave the
     * counters alone.
     */
    private int loadSeq = 0;
    /** The category whose apps were asked for last; a reply for another category is dropped. */
    private WorkplaceCategory loadingCategory;

    @Override
    protected WorkplaceFragmentBinding getViewBinding() {
        return WorkplaceFragmentBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initListener() {
        // Only pull-to-refresh is wired; load-more is switched off, and no paging request is made
        // here.
        wkVBinding.refreshLayout.setEnableLoadMore(false);
        wkVBinding.refreshLayout.setOnRefreshListener(this::onRefresh);
        wkVBinding.retryButton.setOnClickListener(this::onRetryClick);
    }

    @Override
    protected void initView() {
        // 顶部 入口列表
        entryAdapter = new DiscoverEntryAdapter();
        wkVBinding.entryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        wkVBinding.entryRecycler.setNestedScrollingEnabled(false);
        wkVBinding.entryRecycler.setAdapter(entryAdapter);
        // A row click goes through bindEntryClick, which hands the clicked view to
        // ClickHelper.bind with a callback that looks the entry up by position when it runs.
        entryAdapter.setOnItemClickListener(this::bindEntryClick);

        // 顶部 banner
        bannerAdapter = new WorkplaceBannerAdapter();
        bannerAdapter.setOnBannerClickListener(this::onBannerClick);
        wkVBinding.bannerView.setAdapter(bannerAdapter);

        // 底部 应用中心
        appAdapter = new WorkplaceAppAdapter(false);
        wkVBinding.userAppsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        wkVBinding.userAppsRecycler.setNestedScrollingEnabled(false);
        wkVBinding.userAppsRecycler.setAdapter(appAdapter);
        appAdapter.setOnItemClickListener(this::bindAppClick);

        // 底部 应用中心tab分组
        categoryAdapter = new WorkplaceCategoryAdapter();
        wkVBinding.categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        wkVBinding.categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setOnItemClickListener(this::onCategoryClick);

        // 底部 应用中心 当前分类应用列表
        categoryAppsAdapter = new WorkplaceAppAdapter(true);
        wkVBinding.categoryAppsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        wkVBinding.categoryAppsRecycler.setNestedScrollingEnabled(false);
        wkVBinding.categoryAppsRecycler.setAdapter(categoryAppsAdapter);
        categoryAppsAdapter.setOnItemClickListener(this::bindGridClick);
        // A tap on an item opens the app, while the adapter's separate app-click callback, given
        // the app and its position, toggles whether it is added to the user's apps.
        categoryAppsAdapter.setOnAppClickListener(this::toggleAppAdded);

        // The first load runs with showFinishedToast false, so it finishes without a toast.
        startLoading();
    }

    /**
     * 顶部入口 点击绑定
     */
    private void bindEntryClick(BaseQuickAdapter adapter, View view, int position) {
        ClickHelper.bind(view, v -> onEntryItemClick(adapter, position, v));
    }

    /**
     * 底部 应用入口 点击绑定
     */
    private void bindAppClick(BaseQuickAdapter adapter, View view, int position) {
        ClickHelper.bind(view, v -> onAppItemClick(adapter, position, v));
    }

    private void bindGridClick(BaseQuickAdapter adapter, View view, int position) {
        // Same pattern for the category grid: the item is read from the adapter at the bound
        // position when the callback runs, and onGridAppClick ignores a null item.
        ClickHelper.bind(view, v -> onGridAppClick(adapter, position, v));
    }

    private void startLoading() {
        // 同时发起四个请求，全部结束后收起刷新
        pendingRequests = 4;
        // Both counters are reset before any request goes out, so replies from this load are
        // tallied against fresh totals only.
        failureCount = 0;
        loadSeq++;
        loadBanners();
        loadFeatured();
        loadCategories();
        loadUserApps();
    }

    private void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        showFinishedToast = true;
        startLoading();
    }

    private void onRetryClick(View view) {
        // The error layout is hidden at once rather than staying up during the retry;
        // onRequestFinished shows it again if four failures are counted.
        wkVBinding.errorLayout.setVisibility(View.GONE);
        showFinishedToast = true;
        startLoading();
    }

    private List buildEntries(List entries) {
        // Holds scan (only while the scan feature is enabled), checkin, then the given entries.
        // Checkin stays until removeCheckinEntry drops it.
        List result = new ArrayList<>();
        // scan entry shown only when the scan feature is enabled
        if (AppContextHolder.getInstance().isModuleEnabled("scan")) {
            result.add(createEntry("scan", getString(StringRes.scan), "native"));
        }
        result.add(createEntry("checkin", getString(StringRes.checkin), "native"));
        // A null list yields only the scan and checkin entries; if the given list repeats one of
        // these keys, both copies are kept.
        if (entries != null) result.addAll(entries);
        return result;
    }

    /**
     * Serves as the fallback when the featured request fails; buildEntries still puts its own
     * entries in front, giving scan, checkin, moments, favorite, liveroom, website when scan is
     * enabled.
     */
    private List buildDefaultEntries() {
        List entries = new ArrayList<>();
        entries.add(createEntry("moments", getString(StringRes.moments), "native"));
        entries.add(createEntry("favorite", getString(StringRes.favorite), "native"));
        entries.add(createEntry("liveroom", getString(StringRes.live_room), "link"));
        entries.add(createEntry("website", getString(StringRes.website), "link"));
        return entries;
    }

    private DiscoverEntry createEntry(String key, String title, String kind) {
        DiscoverEntry entry = new DiscoverEntry();
        entry.key = key;
        entry.title = title;
        entry.kind = kind;
        // Every entry built here has an empty url. In onEntryClick, "website" has no key case, so
        // it skips the link branch and opens the placeholder screen with its title.
        entry.enabled = 1;
        entry.url = "";
        return entry;
    }

    private void loadBanners() {
        // The load number is captured now. A reply is applied only if no startLoading ran in
        // between, so a stale result neither draws nor decrements the pending count.
        final int seq = loadSeq;
        WorkplaceRepository.getInstance().loadBanners(new ApiCallback<List>() {
            @Override
            public void onSuccess(List banners) {
                if (seq == loadSeq) onBannersLoaded(banners);
            }

            @Override
            public void onFail(int code, String msg) {
                // The failure is counted and the banner area is hidden, though the adapter keeps
                // whatever banners it held before.
                if (!isAdded() || seq != loadSeq) return;
                failureCount++;
                wkVBinding.bannerView.setVisibility(View.GONE);
                onRequestFinished();
            }
        });
    }

    private void onBannersLoaded(List banners) {
        if (!isAdded()) return;
        bannerAdapter.setBanners(banners);
        // A null or empty list hides the banner area; the adapter still receives the list as
        // given.
        wkVBinding.bannerView.setVisibility(banners == null || banners.isEmpty() ? View.GONE : View.VISIBLE);
        onRequestFinished();
    }

    private void loadCategories() {
        final int seq = loadSeq;
        WorkplaceRepository.getInstance().loadCategories(new ApiCallback<List>() {
            @Override
            public void onSuccess(List data) {
                if (seq == loadSeq) onCategoriesLoaded(data);
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isAdded() || seq != loadSeq) return;
                failureCount++;
                // Unlike the other three top-level failures, this one also toasts the server
                // message when it is non-empty.
                showToast(msg);
                onRequestFinished();
            }
        });
    }

    private void onCategoriesLoaded(List data) {
        if (!isAdded()) return;
        categories = data != null ? data : new ArrayList();
        categoryAdapter.setList(categories);
        // With no categories, the grid and its empty view are both hidden, leaving only the empty
        // tab row.
        if (categories.isEmpty()) {
            categoryAppsAdapter.setList(new ArrayList<>());
            wkVBinding.categoryAppsRecycler.setVisibility(View.GONE);
            wkVBinding.categoryAppsEmptyView.setVisibility(View.GONE);
        } else {
            wkVBinding.categoryAppsRecycler.setVisibility(View.VISIBLE);
            wkVBinding.categoryAppsEmptyView.setVisibility(View.GONE);
            // The first tab is selected on every successful load, even if another tab was chosen
            // before a refresh.
            categoryAdapter.setSelectedPosition(0);
            // 默认加载第一个分类对应的应用中心单元
            loadCategoryApps((WorkplaceCategory) categories.get(0));
        }
        // The category apps request started above is not part of pendingRequests, so the refresh
        // can close before that grid fills.
        onRequestFinished();
    }

    private void onRequestFinished() {
        // Pre-decrement then compare: with the count at 4, the fourth reply takes it to 0 and
        // closes the refresh; any value at or below zero is reset to 0.
        if (--pendingRequests <= 0) {
            pendingRequests = 0;
            wkVBinding.refreshLayout.finishRefresh();
            if (isAdded()) {
                // With four or more failures, the error layout shows and the toast is skipped.
                // With fewer, the layout is hidden, so a load where only banners failed still
                // toasts when requested.
                if (failureCount >= 4) {
                    wkVBinding.errorLayout.setVisibility(View.VISIBLE);
                } else {
                    wkVBinding.errorLayout.setVisibility(View.GONE);
                    if (showFinishedToast) {
                        ToastHelper.getInstance().show(getString(StringRes.refresh_finished));
                    }
                }
                showFinishedToast = false;
            }
        }
    }

    private void loadFeatured() {
        final int seq = loadSeq;
        WorkplaceRepository.getInstance().loadFeatured(new ApiCallback<List>() {
            @Override
            public void onSuccess(List entries) {
                if (seq == loadSeq) onFeaturedLoaded(entries);
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isAdded() || seq != loadSeq) return;
                failureCount++;
                // On failure the default entries are shown instead. The checkin activity is still
                // checked, so the checkin entry either gets its state or is removed.
                entryAdapter.setList(buildEntries(buildDefaultEntries()));
                loadCheckinActivity();
                onRequestFinished();
            }
        });
    }

    private void onFeaturedLoaded(List entries) {
        if (!isAdded()) return;
        // Entries are reset before loadCheckinActivity, so checkin is present again for
        // removeCheckinEntry or notifyCheckinChanged to act on.
        entryAdapter.setList(buildEntries(entries));
        loadCheckinActivity();
        onRequestFinished();
    }

    // 加载签到状态并刷新签到入口
    private void loadCheckinStatus() {
        // Runs only after the checkin activity request fails, or succeeds with a null or active
        // activity; a failed status request leaves the entry as it was.
        SignInModel.getInstance().loadStatus(new ApiCallback<SignInStatus>() {
            @Override
            public void onSuccess(SignInStatus status) {
                onCheckinStatusLoaded(status);
            }

            @Override
            public void onFail(int code, String msg) {
                // ignore
            }
        });
    }

    /** 签到状态加载后 刷新 */
    private void onCheckinStatusLoaded(SignInStatus status) {
        // A null status leaves the entry unchanged. Otherwise the adapter gets the signed-today
        // flag, streak length and today's reward, and only the checkin row is redrawn.
        if (!isAdded() || status == null) return;
        entryAdapter.setCheckinState(status.signedToday, status.streakDays, status.todayRewardCents);
        notifyCheckinChanged();
    }

    private void loadUserApps() {
        final int seq = loadSeq;
        WorkplaceRepository.getInstance().loadUserApps(new ApiCallback<List>() {
            @Override
            public void onSuccess(List apps) {
                if (seq == loadSeq) onAppsLoaded(apps);
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isAdded() || seq != loadSeq) return;
                failureCount++;
                // A failed request hides both the grid and its status view, leaving the adapter's
                // previous apps in place.
                wkVBinding.userAppsRecycler.setVisibility(View.GONE);
                wkVBinding.userAppsStatusView.setVisibility(View.GONE);
                onRequestFinished();
            }
        });
    }

    private void onAppsLoaded(List apps) {
        if (!isAdded()) return;
        appAdapter.setList(apps);
        boolean isEmpty = apps == null || apps.isEmpty();
        wkVBinding.userAppsRecycler.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        // The status view is hidden on every success; a null or empty list also hides the grid.
        wkVBinding.userAppsStatusView.setVisibility(View.GONE);
        onRequestFinished();
    }

    private void loadCategoryApps(WorkplaceCategory category) {
        // Compared by identity. A success reply is applied only if this same object is still the
        // latest requested category, so tapping tab A then tab B drops A's late reply.
        loadingCategory = category;
        WorkplaceRepository.getInstance().loadCategoryApps(category.category_no, new ApiCallback<List>() {
            @Override
            public void onSuccess(List apps) {
                if (category == loadingCategory) onCategoryAppsLoaded(apps);
            }

            @Override
            public void onFail(int code, String msg) {
                // Failures are not matched against loadingCategory, so an error for a superseded
                // category still shows its message.
                if (!isAdded()) return;
                showToast(msg);
            }
        });
    }

    private void onCategoryAppsLoaded(List apps) {
        if (!isAdded()) return;
        categoryAppsAdapter.setList(apps);
        wkVBinding.categoryAppsRecycler.setVisibility(View.VISIBLE);
        wkVBinding.categoryAppsEmptyView.setVisibility(apps == null || apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadCheckinActivity() {
        // Unlike the top-level loads, this call is not guarded by loadSeq; its outcome decides
        // whether the checkin entry is removed or given its current state.
        SignInModel.getInstance().loadActivity(new ApiCallback<SignInActivity>() {
            @Override
            public void onSuccess(SignInActivity signInActivity) {
                onCheckinActivityLoaded(signInActivity);
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isAdded()) return;
                // A failed activity lookup still loads the status, so the checkin entry stays and
                // gets its state.
                loadCheckinStatus();
            }
        });
    }

    private void onCheckinActivityLoaded(SignInActivity signInActivity) {
        if (!isAdded()) return;
        // The entry is removed only when a non-null activity says it is off or its entry is
        // hidden. A null activity falls through to loading the checkin state.
        if (signInActivity != null && (!signInActivity.enabled || !signInActivity.entryVisible)) {
            removeCheckinEntry();
            return;
        }
        loadCheckinStatus();
    }

    private void notifyCheckinChanged() {
        // Finds the first entry keyed "checkin" in the adapter's current rows and redraws just
        // that row; if removeCheckinEntry already dropped it, nothing happens.
        List entries = entryAdapter.getData();
        if (entries == null) return;
        for (int index = 0; index < entries.size(); ++index) {
            DiscoverEntry entry = (DiscoverEntry) entries.get(index);
            if ("checkin".equals(entry.key)) {
                entryAdapter.notifyItemChanged(index);
                return;
            }
        }
    }

    private void removeCheckinEntry() {
        List entries = entryAdapter.getData();
        if (entries == null) return;
        for (int index = 0; index < entries.size(); ++index) {
            DiscoverEntry entry = (DiscoverEntry) entries.get(index);
            if ("checkin".equals(entry.key)) {
                // The row is taken out of the list the adapter returns and then reported as
                // removed at the same index; only the first checkin entry is removed.
                entries.remove(index);
                entryAdapter.notifyItemRemoved(index);
                return;
            }
        }
    }

    private void toggleAppAdded(WorkplaceApp app, int position) {
        // 判断是否添加状态 更新状态添加/取消
        if (app.is_added == 1) {
            WorkplaceRepository.getInstance().removeApp(app.app_id, new ApiCallback<CommonResponse>() {
                @Override
                public void onSuccess(CommonResponse data) {
                    if (!isAdded()) return;
                    // The item object is flipped in place and its row redrawn before the user's
                    // app grid is reloaded.
                    app.is_added = 0;
                    categoryAppsAdapter.notifyItemChanged(position);
                    // The reload's reply calls onRequestFinished, so the count is raised first to
                    // keep it balanced. If startLoading runs in between, it resets the count, and
                    // this reload's reply fails the seq check.
                    pendingRequests++;
                    loadUserApps();
                }

                @Override
                public void onFail(int code, String msg) {
                    showToast(msg);
                }
            });
        } else {
            WorkplaceRepository.getInstance().addApp(app.app_id, new ApiCallback<CommonResponse>() {
                @Override
                public void onSuccess(CommonResponse data) {
                    if (!isAdded()) return;
                    app.is_added = 1;
                    categoryAppsAdapter.notifyItemChanged(position);
                    pendingRequests++;
                    loadUserApps();
                }

                @Override
                public void onFail(int code, String msg) {
                    showToast(msg);
                }
            });
        }
    }

    private void openApp(WorkplaceApp app) {
        // A disabled app, with status 0, is refused before its route is looked at.
        if (app.status == 0) {
            showToast(getString(StringRes.workplace_app_disabled));
            return;
        }
        String url = null;
        if (app.jump_type == 0) {
            url = app.web_route;
        } else if (app.jump_type == 1) {
            if (TextUtils.isEmpty(app.app_route) || !(app.app_route.startsWith("http://") || app.app_route.startsWith("https://"))) {
                showToast(getString(StringRes.workplace_route_invalid));
                return;
            }
            url = app.app_route;
        }
        if (TextUtils.isEmpty(url)) {
            showToast(getString(StringRes.workplace_route_empty));
            return;
        }
        // 上报应用打开
        reportAppOpen(app.app_id);
        // The open report is sent without waiting for its reply, so the page opens whether or not
        // the report succeeds.
        openWebPage(url);
    }

    private void showToast(String msg) {
        // Messages are dropped when the fragment is detached or the text is null or empty, so a
        // server failure with no message shows nothing.
        if (!isAdded() || TextUtils.isEmpty(msg)) return;
        ToastHelper.getInstance().show(msg);
    }

    private void openCustomerService() {
        if (getActivity() == null) return;
        CustomerServiceModel.getInstance().loadService(new ApiCallback<CSServiceAccount>() {
            @Override
            public void onSuccess(CSServiceAccount csService) {
                onServiceLoaded(csService);
            }

            @Override
            public void onFail(int code, String msg) {
                // Unlike showToast, this shows the message without checking that the fragment is
                // attached or that the text is non-empty.
                ToastHelper.getInstance().show(msg);
            }
        });
    }

    private void onServiceLoaded(CSServiceAccount csService) {
        if (getActivity() == null) return;
        // A service is used only if it exists and has a non-empty uid; otherwise the unavailable
        // toast is shown.
        if (csService == null || !csService.exists || TextUtils.isEmpty(csService.uid)) {
            ToastHelper.getInstance().show(getString(StringRes.customer_service_unavailable));
            return;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // The service uid becomes the chat channel id, sent with channel type 3 and the service's
        // name.
        intent.putExtra("channelId", csService.uid);
        intent.putExtra("channelType", (byte) 3);
        intent.putExtra("channelName", csService.name);
        startActivity(intent);
    }

    private void onBannerClick(WorkplaceBanner banner) {
        if (banner.jump_type == 1 && (TextUtils.isEmpty(banner.route) || !(banner.route.startsWith("http://") || banner.route.startsWith("https://")))) {
            showToast(getString(StringRes.workplace_route_invalid));
            return;
        }
        if (TextUtils.isEmpty(banner.route)) {
            showToast(getString(StringRes.workplace_route_empty));
            return;
        }
        openWebPage(banner.route);
    }

    private void onEntryClick(DiscoverEntry entry) {
        if (getActivity() == null) return;
        // Keys are matched before kind, so a known key opens its native screen even when the entry
        // is a link, as with "liveroom".
        if ("scan".equals(entry.key)) {
            if (!AppContextHolder.getInstance().isModuleEnabled("scan")) {
                showToast(getString(StringRes.scan_unavailable));
                return;
            }
            startActivity(new Intent(getActivity(),  WKScanActivity.class));
            return;
        }
        if ("moments".equals(entry.key)) {
            startActivity(new Intent(getActivity(), MomentsActivity.class));
            return;
        }
        if ("liveroom".equals(entry.key)) {
            startActivity(new Intent(getActivity(), LiveListActivity.class));
            return;
        }
        if ("checkin".equals(entry.key)) {
            startActivity(new Intent(getActivity(),  CheckinActivity.class));
            return;
        }
        if ("favorite".equals(entry.key)) {
            startActivity(new Intent(getActivity(),  FavoriteListActivity.class));
            return;
        }
        if ("team_invite".equals(entry.key)) {
            startActivity(new Intent(getActivity(),  TeamInviteActivity.class));
            return;
        }
        if ("customerservice".equals(entry.key)) {
            openCustomerService();
            return;
        }
        if ("sticker".equals(entry.key)) {
            startActivity(new Intent(getActivity(), StickerShopActivity.class));
            return;
        }
        if ("tag".equals(entry.key)) {
            startActivity(new Intent(getActivity(), LabelListActivity.class));
            return;
        }
        if ("search".equals(entry.key)) {
            startActivity(new Intent(getActivity(), GlobalActivity.class));
            return;
        }
        // An unknown key opens its url in the web view only for kind "link" with a non-empty url.
        // Any other entry, including a "native" one with an unknown key, goes to the placeholder
        // screen titled with the entry.
        if ("link".equals(entry.kind) && !TextUtils.isEmpty(entry.url)) {
            openWebPage(entry.url);
            return;
        }
        Intent i = new Intent(getActivity(), DiscoverPlaceholderActivity.class);
        i.putExtra("discover_placeholder_title", entry.title);
        startActivity(i);
    }

    private void openWebPage(String url) {
        // Nothing happens when the fragment has no activity; otherwise the url goes to the web
        // view screen in the "url" extra.
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), WKWebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void onGridAppClick(BaseQuickAdapter adapter, int position, View view) {
        // The item is read at click time by position, and a null item is ignored.
        WorkplaceApp app = (WorkplaceApp) adapter.getItem(position);
        if (app == null) return;
        openApp(app);
    }

    private void onCategoryClick(BaseQuickAdapter adapter, View view, int position) {
        WorkplaceCategory category = (WorkplaceCategory) adapter.getItem(position);
        if (category == null) return;
        // The tab highlight moves immediately. The app grid updates when the category apps
        // response arrives, unless another category was chosen meanwhile.
        categoryAdapter.setSelectedPosition(position);
        loadCategoryApps(category);
    }

    private void onEntryItemClick(BaseQuickAdapter adapter, int position, View view) {
        DiscoverEntry entry = (DiscoverEntry) adapter.getItem(position);
        if (entry == null) return;
        onEntryClick(entry);
    }

    private void onAppItemClick(BaseQuickAdapter adapter, int position, View view) {
        WorkplaceApp app = (WorkplaceApp) adapter.getItem(position);
        if (app == null) return;
        openApp(app);
    }

    private void reportAppOpen(String appId) {
        // Both outcomes are ignored, so the report never changes what the user sees.
        WorkplaceRepository.getInstance().reportOpen(appId, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse data) {
                // ignore
            }

            @Override
            public void onFail(int code, String msg) {
                // ignore
            }
        });
    }
}
