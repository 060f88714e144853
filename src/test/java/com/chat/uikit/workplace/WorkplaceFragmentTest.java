/*
 * Drives the workplace tab of TabActivity against the in-process server and checks its banner,
 * entry grid, categories and app lists. openTab builds the home and binds the fragment's view into
 * b, and open also waits for the first load. row, click, tap and tapForToast find rows by their
 * name and check what a tap started or which toast it showed. Tests change the workplace, signin
 * or customer_service data in server.store.data, then open the tab or pull to refresh to see the
 * result. signIn logs alice in before each test.
 */
package com.chat.uikit.workplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.act.WKWebViewActivity;
import com.chat.base.config.ApiConfig;
import com.chat.uikit.TabActivity;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.checkin.CheckinActivity;
import com.chat.uikit.favorite.FavoriteListActivity;
import com.chat.uikit.label.LabelListActivity;
import com.chat.uikit.live.LiveListActivity;
import com.chat.uikit.moments.MomentsActivity;
import com.chat.uikit.search.remote.GlobalActivity;
import com.chat.uikit.sticker.StickerShopActivity;
import com.chat.uikit.teaminvite.TeamInviteActivity;
import com.chat.uikit.workplace.fragment.WorkplaceFragment;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

import r5.WorkplaceFragmentBinding;

/** The workplace tab of the home, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class WorkplaceFragmentTest extends ServerTest {
    /**
     * Set by openTab and shared by the helpers; JUnit gives each test a new instance, so nothing
     * carries over between tests.
     */
    private TabActivity home;
    private WorkplaceFragmentBinding b;

    @Before
    public void signIn() {
        login("alice", "alice123");
    }

    /** Opens the home and waits for the workplace's first load. */
    private void open() {
        openTab();
        // Waits for one of my apps and one category app, both filled only after the server
        // replies.
        waitFor(() -> row(b.userAppsRecycler, "文档") != null && row(b.categoryAppsRecycler, "审批") != null);
    }

    /** Opens the home on its workplace tab. */
    private void openTab() {
        home = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Index 1 is the workplace tab; the binding comes from whichever fragment is a
        // WorkplaceFragment.
        home.selectTab(1);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkplaceFragment) b = WorkplaceFragmentBinding.bind(f.requireView());
        }
        // rows are redrawn in place, so a row found before a late reply stays the one on screen
        b.entryRecycler.setItemAnimator(null);
        b.userAppsRecycler.setItemAnimator(null);
        b.categoryAppsRecycler.setItemAnimator(null);
    }

    /**
     * Returns null when no laid-out child has that name, which tests use to assert that a row is
     * absent.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) return row;
        }
        return null;
    }

    /** A tap on a row, after the double-tap interval of the row's view has passed. */
    private static void click(View row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row.performClick();
    }

    private static String text(View row, int id) {
        TextView v = row.findViewById(id);
        // A hidden view gives null, so tests can assert that a status is not shown.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    private JSONObject workplace() {
        return server.store.data.getJSONObject("workplace");
    }

    /** A pull, its reload, and the header closing again, as a user waits before the next pull. */
    private void pullToRefresh() {
        ShadowToast.reset();
        // The pull must actually start a refresh.
        assertTrue(b.refreshLayout.autoRefresh());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The earlier reset makes this wait see this pull's toast rather than an older one.
        waitFor(() -> ShadowToast.showedToast("刷新完成"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private Intent tap(RecyclerView list, String name) {
        click(row(list, name));
        Intent intent = shadowOf(home).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing started by " + name);
        return intent;
    }

    private void tapForToast(RecyclerView list, String name, String toast) {
        ShadowToast.reset();
        click(row(list, name));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A refused tap starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void showsTheServersWorkplaceAndReloadsOnPull() {
        open();
        assertEquals(2, b.bannerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, b.bannerView.getVisibility());
        // scan (its module is on), check-in, then the server's enabled entries (商城 is disabled)
        RecyclerView entries = b.entryRecycler;
        // 12 entries: scan, check-in, then ten enabled server entries, with the disabled one left
        // out.
        assertEquals(12, entries.getAdapter().getItemCount());
        assertEquals("每日签到", text(entries.getChildAt(1), R.id.name_tv));
        assertEquals("小游戏", text(entries.getChildAt(11), R.id.name_tv));
        assertNull(row(entries, "商城"));
        assertEquals(3, b.categoryRecycler.getAdapter().getItemCount());
        // A category app already in my apps shows the added label, and others offer to add; rows
        // in my apps show no status.
        assertEquals("已添加", text(row(b.categoryAppsRecycler, "文档"), R.id.status_tv));
        assertEquals("添加", text(row(b.categoryAppsRecycler, "日历"), R.id.status_tv));
        assertEquals(1, b.userAppsRecycler.getAdapter().getItemCount());
        assertNull(text(row(b.userAppsRecycler, "文档"), R.id.status_tv));

        // Adding calc to alice's list in the store shows up only after a pull.
        workplace().getJSONObject("user_apps").getJSONArray("u10001").add("calc");
        pullToRefresh();
        waitFor(() -> row(b.userAppsRecycler, "计算器") != null);
        assertEquals(2, b.userAppsRecycler.getAdapter().getItemCount());
    }

    @Test
    public void addsAnAppToMyAppsAndRemovesIt() {
        open();
        row(b.categoryAppsRecycler, "日历").findViewById(R.id.status_tv).performClick();
        waitFor(() -> row(b.userAppsRecycler, "日历") != null);
        assertEquals("已添加", text(row(b.categoryAppsRecycler, "日历"), R.id.status_tv));
        // The new app is appended after docs.
        assertEquals("[\"docs\",\"calendar\"]", workplace().getJSONObject("user_apps").getJSONArray("u10001").toJSONString());

        row(b.categoryAppsRecycler, "日历").findViewById(R.id.status_tv).performClick();
        waitFor(() -> row(b.userAppsRecycler, "日历") == null);
        assertEquals("添加", text(row(b.categoryAppsRecycler, "日历"), R.id.status_tv));
        assertEquals(1, workplace().getJSONObject("user_apps").getJSONArray("u10001").size());
    }

    @Test
    public void opensAppsAndBannersInTheWebViewAndRefusesBadRoutes() {
        open();
        Intent web = tap(b.userAppsRecycler, "文档");
        assertEquals(WKWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiConfig.getBaseUrl() + "workplace/pages/docs", web.getStringExtra("url"));
        // The open count is recorded after the tap, so the test waits for it.
        waitFor(() -> workplace().getJSONArray("apps").getJSONObject(0).getIntValue("open_count") == 1);

        // A disabled app, a bad address and a missing address each refuse with their own toast.
        tapForToast(b.categoryAppsRecycler, "审批", "该应用已停用");
        // Picking another category loads that category's apps.
        click(row(b.categoryRecycler, "工具"));
        waitFor(() -> row(b.categoryAppsRecycler, "翻译") != null);
        tapForToast(b.categoryAppsRecycler, "翻译", "应用地址无效");
        tapForToast(b.categoryAppsRecycler, "便签", "应用暂无地址");
        assertEquals(ApiConfig.getBaseUrl() + "workplace/pages/calc", tap(b.categoryAppsRecycler, "计算器").getStringExtra("url"));

        // The banner's first child holds the pages; tapping page 0 opens its url in the web view.
        ViewGroup pages = (ViewGroup) b.bannerView.getChildAt(0);
        pages.getChildAt(0).performClick();
        assertEquals(ApiConfig.getBaseUrl() + "workplace/pages/news", shadowOf(home).getNextStartedActivity().getStringExtra("url"));

        click(row(b.categoryRecycler, "生活"));
        // A category with no apps shows the empty view.
        waitFor(() -> b.categoryAppsEmptyView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachEntryOpensItsScreen() {
        open();
        Object[][] screens = {{"每日签到", CheckinActivity.class}, {"朋友圈", MomentsActivity.class},
                {"收藏", FavoriteListActivity.class}, {"直播间", LiveListActivity.class},
                {"表情商店", StickerShopActivity.class}, {"团队邀请", TeamInviteActivity.class},
                {"标签", LabelListActivity.class}, {"搜索", GlobalActivity.class}};
        for (Object[] s : screens) {
            // tap consumes each intent, so every entry is checked against its own launch.
            assertEquals((String) s[0], ((Class<?>) s[1]).getName(), tap(b.entryRecycler, (String) s[0]).getComponent().getClassName());
        }
        assertEquals(ApiConfig.getBaseUrl() + "workplace/pages/website", tap(b.entryRecycler, "官网").getStringExtra("url"));

        // An entry with no screen yet opens a placeholder titled with its name.
        click(row(b.entryRecycler, "小游戏"));
        Activity placeholder = next(home);
        assertTrue(placeholder instanceof DiscoverPlaceholderActivity);
        assertEquals("小游戏", ((TextView) placeholder.findViewById(R.id.titleTv)).getText().toString());
        assertEquals("该功能即将上线，敬请期待", ((TextView) placeholder.findViewById(R.id.contentText)).getText().toString());

        click(row(b.entryRecycler, "在线客服"));
        // The chat target comes from the server's customer_service data, so the test waits for the
        // launch.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("cs10000", chat.getStringExtra("channelId"));
        assertEquals(3, chat.getByteExtra("channelType", (byte) 0));
        assertEquals("在线客服", chat.getStringExtra("channelName"));
    }

    @Test
    public void customerServiceMissingShowsItsToast() {
        // With the customer-service uid blanked in the store, the tap shows a toast and starts
        // nothing.
        server.store.data.getJSONObject("customer_service").put("uid", "");
        open();
        ShadowToast.reset();
        click(row(b.entryRecycler, "在线客服"));
        waitFor(() -> "暂无在线客服".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void checkinRowShowsTodayAndStreakAndGoesWhenTheActivityIsOff() {
        JSONObject signin = server.store.data.getJSONObject("signin");
        // Dates are taken in the Asia/Shanghai zone and stored as ISO strings in sign_date.
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
        JSONArray records = new JSONArray();
        // With only yesterday signed, the row shows today as not yet signed.
        records.add(record(today.minusDays(1)));
        signin.getJSONObject("records").put("u10001", records);
        open();
        waitFor(() -> "未签到 ¥0.10".equals(text(row(b.entryRecycler, "每日签到"), R.id.status_tv)));

        // Adding today makes yesterday and today a two-day streak.
        records.add(record(today));
        pullToRefresh();
        waitFor(() -> "已签到 · 2天".equals(text(row(b.entryRecycler, "每日签到"), R.id.status_tv)));

        // Turning off the activity removes the check-in row while the other entries stay.
        signin.getJSONObject("activity").put("enabled", false);
        pullToRefresh();
        waitFor(() -> row(b.entryRecycler, "每日签到") == null);
        assertTrue(row(b.entryRecycler, "朋友圈") != null);
    }

    private static JSONObject record(LocalDate day) {
        JSONObject r = new JSONObject();
        r.put("sign_date", day.toString());
        r.put("reward_cents", 10);
        return r;
    }

    @Test
    public void serverDownShowsTheErrorLayoutAndRetryReloads() {
        String base = ApiConfig.baseUrl;
        // Points the static base url at a local port where the requests fail; it is put back
        // before retry so the reload reaches the server.
        ApiConfig.baseUrl = "http://127.0.0.1:9/v1/";
        openTab();
        waitFor(() -> b.errorLayout.getVisibility() == View.VISIBLE);
        // A failed first load leaves the refresh header closed.
        assertFalse(b.refreshLayout.isRefreshing());

        ApiConfig.baseUrl = base;
        b.retryButton.performClick();
        // Retry hides the error layout, loads the lists and shows the usual refresh toast.
        waitFor(() -> b.errorLayout.getVisibility() == View.GONE && row(b.userAppsRecycler, "文档") != null);
        waitFor(() -> "刷新完成".equals(ShadowToast.getTextOfLatestToast()));
    }
}
