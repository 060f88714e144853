/*
 * The home screen. initView builds the tabs: each addTab adds a page fragment, hidden, plus a
 * title in the bottom bar, and selectTab shows one page and colours its title. pages and tabs grow
 * together, so one index names both a page and its title. Each resume also opens a chat left by a
 * tapped notification and shows the permission guide's pending notice.
 */
package com.chat.uikit;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.conversation.ConversationFragment;
import com.chat.uikit.me.MeFragment;
import com.chat.uikit.workplace.fragment.WorkplaceFragment;
import com.test.demo2.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;

import java.util.ArrayList;
import java.util.List;

import app.keepalive.FirstLaunchPermissionGuide;
import databinding.ActTabBinding;

/** The home: a page per tab, switched by the bottom bar. */
public class TabActivity extends WKBaseActivity<ActTabBinding> {
    /**
     * Parallel lists: pages.get(i) and tabs.get(i) belong to the same tab.
     */
    private final List<Fragment> pages = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();

    @Override
    protected ActTabBinding getViewBinding() {
        return ActTabBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        addTab(R.string.tab_conversations, new ConversationFragment());
        addTab(R.string.tab_workplace, new WorkplaceFragment());
        addTab(R.string.tab_me, new MeFragment());
        // Starts on the first tab, the conversations page.
        selectTab(0);
    }

    @Override
    protected void initData() {
        FirstLaunchPermissionGuide.showGuideIfNeeded(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openPendingPush();
        // Checked on every resume, so a pending notice appears when the user comes back.
        FirstLaunchPermissionGuide.showPendingAutoStartNotice(this);
    }

    /** Opens the chat of a tapped notification that the launcher kept (pending_push_channel_*). */
    private void openPendingPush() {
        WKSharedPreferencesUtil sp = WKSharedPreferencesUtil.getInstance();
        String channelId = sp.getString("pending_push_channel_id");
        // No stored id means no notification is waiting; an empty string counts as none.
        if (TextUtils.isEmpty(channelId)) return;
        byte channelType = sp.getByte("pending_push_channel_type");
        // The id is cleared before the chat opens, so a notification opens its chat once and not
        // again on later resumes.
        sp.putString("pending_push_channel_id", "");
        // A channel the IM SDK doesn't know still opens, with a null channelName.
        WKChannel channel = WKIM.getInstance().getChannelManager().getChannel(channelId, channelType);
        startActivity(new Intent(this, ChatActivity.class)
                .putExtra("channelId", channelId)
                .putExtra("channelType", channelType)
                .putExtra("channelName", channel == null ? null : channel.channelName));
    }

    private void addTab(int titleRes, Fragment page) {
        // The index is taken before the add, so the first tab gets 0 and the second 1; the click
        // listener keeps this value.
        int index = pages.size();
        pages.add(page);
        // commitNow adds the page at once, already hidden, so selectTab can show or hide it right
        // after. The tag, e.g. "tab0", names its position.
        getSupportFragmentManager().beginTransaction().add(R.id.tabContent, page, "tab" + index).hide(page).commitNow();
        TextView tab = new TextView(this);
        tab.setText(titleRes);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(15);
        tab.setOnClickListener(v -> selectTab(index));
        // Width 0 with weight 1 gives each title an equal share of the bar: three tabs take a
        // third each.
        wkVBinding.tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tabs.add(tab);
    }

    /** Shows the page of the tab at index. */
    public void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            // Every page but the one at index is hidden. An index outside 0 to size-1 hides all
            // pages and marks no title as selected.
            if (i == index) transaction.show(pages.get(i));
            else transaction.hide(pages.get(i));
            tabs.get(i).setTextColor(ContextCompat.getColor(this, i == index ? R.color.tab_selected : R.color.tab_normal));
        }
        // Committed at once, so the switch is already done when selectTab returns.
        transaction.commitNow();
    }
}
