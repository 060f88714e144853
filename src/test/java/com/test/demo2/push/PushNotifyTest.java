/*
 * Tests how server pushes become notifications, through helpers that take a sender uid, a channel,
 * a channel type (1 for a person, 2 for a group) and content, then read back the posted chat
 * notification or summary. Each chat gets one notification, and a summary appears once a second
 * chat has one. Own messages, the chat on screen, muted chats and the master switch suppress
 * notices. A repeated message id posts nothing, a recall withdraws the chat's notice, and a tap
 * leads through the splash to the chat.
 */
package com.test.demo2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.AccountManager;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.uikit.TabActivity;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.setting.MsgNoticesSettingActivity;
import com.tencent.android.tpush.XGPushConfig;
import com.test.demo2.MainActivity;
import com.test.demo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

/** Pushes from the server to notifications, their filters, and a tap that opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class PushNotifyTest extends PushTestBase {

    @Test
    public void bothChannelsUploadTheirTokenOnLogin() {
        loginAlice();
        // The two token rows may arrive in either order, so they are swapped when needed to put
        // the self-built one first.
        JSONObject selfBuilt = server.store.list("push_tokens").getJSONObject(0);
        JSONObject tpns = server.store.list("push_tokens").getJSONObject(1);
        if (selfBuilt.getString("channel").equals("TPNS")) {
            JSONObject t = selfBuilt;
            selfBuilt = tpns;
            tpns = t;
        }
        assertEquals("SELFBUILT", selfBuilt.getString("channel"));
        assertEquals("TPNS", tpns.getString("channel"));
        assertEquals("u10001", tpns.getString("uid"));
        // Each channel uploads its own token: the second one as XGPushConfig reports it, and the
        // self-built one as kept in preferences.
        assertEquals(XGPushConfig.getToken(RuntimeEnvironment.getApplication()), tpns.getString("token"));
        assertEquals(WKSharedPreferencesUtil.getInstance().getString("mock_selfbuilt_token"), selfBuilt.getString("token"));
    }

    @Test
    public void oneNotificationPerChatWithSummaryShownOnceAndRecalled() {
        loginAlice();
        JSONObject first = send("u10002", "u10001", 1, "晚上见");
        Notification bob = chatNotification("u10002");
        assertEquals("Bob", String.valueOf(bob.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("晚上见", text(bob));
        // A single chat gets no summary yet; the group message makes two chats and brings the
        // summary.
        assertNull(summary());

        send("u10002", "g10001", 2, "明早七点集合");
        assertEquals("Bob: 明早七点集合", text(chatNotification("g10001")));
        assertEquals("2 个会话有新消息", text(summary()));

        // After all notifications are cleared, the first message is pushed again under the same
        // message id; as a duplicate it posts nothing.
        JSONObject again = new JSONObject();
        again.put("id", first.getString("message_id"));
        again.put("channel", "u10002");
        again.put("type", 1);
        again.put("content", "晚上见");
        notifications().cancelAll();
        push(again);
        assertNull(chatNotification("u10002"));

        send("u10002", "u10001", 1, "带水");
        // A recall push for the channel withdraws that chat's notification and leaves no summary.
        JSONObject recall = new JSONObject();
        recall.put("action", "recall");
        recall.put("channel", "u10002");
        push(recall);
        assertNull(chatNotification("u10002"));
        assertNull(summary());
    }

    @Test
    public void summaryListsOnlyTheChatsItCounts() {
        loginAlice();
        send("u10002", "u10001", 1, "在吗");
        send("u10002", "g10001", 2, "周末见");
        // Opening Bob's chat and leaving it marks it as viewed, so the summary drops it: after
        // Carol's message the count stays 2, and its lines are Carol's title and the group's
        // title.
        Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("channelId", "u10002").putExtra("channelType", (byte) 1)).setup().pause().stop();
        send("u10003", "u10001", 1, "我也来");
        String carol = String.valueOf(chatNotification("u10003").extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("2 个会话有新消息", text(summary()));
        assertEquals("[" + carol + ", 周末爬山群]", Arrays.toString(summary().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
    }

    @Test
    public void noNoticeForOwnViewedMutedOrSwitchedOff() {
        loginAlice();
        // Alice's own message posts nothing.
        send("u10001", "u10002", 1, "我自己发的");
        assertNull(chatNotification("u10002"));

        // While Bob's chat is in the foreground, his messages post nothing.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("channelId", "u10002").putExtra("channelType", (byte) 1)).setup();
        send("u10002", "u10001", 1, "在看吗");
        assertNull(chatNotification("u10002"));
        chat.pause().stop();

        TabActivity home = Robolectric.buildActivity(TabActivity.class).setup().get();
        home.selectTab(2);
        home.findViewById(R.id.msgNoticeTv).performClick();
        Activity settings = next(home);
        assertTrue(settings instanceof MsgNoticesSettingActivity);
        // The first row of the mute list is Bob's switch, and turning it on mutes that chat.
        Switch bobMute = (Switch) ((android.view.ViewGroup) settings.findViewById(R.id.muteListLayout)).getChildAt(0);
        assertEquals("Bob", bobMute.getText().toString());
        bobMute.performClick();
        send("u10002", "u10001", 1, "静音了吗");
        assertNull(chatNotification("u10002"));

        // The master switch is saved to the local account and to the server before the group
        // message is sent, which then posts nothing.
        settings.findViewById(R.id.newMsgNoticeSw).performClick();
        waitFor(() -> AccountManager.getInstance().getUserInfo().setting.new_msg_notice == 0);
        assertEquals(0, server.store.user("u10001").getIntValue("new_msg_notice"));
        send("u10003", "g10001", 2, "开关关了");
        assertNull(chatNotification("g10001"));
    }

    @Test
    public void tapOpensTheChat() {
        loginAlice();
        send("u10002", "u10001", 1, "点我");
        send("u10002", "g10001", 2, "都来");
        // The intent saved in the notification's PendingIntent is what a tap would deliver.
        Intent tap = shadowOf(chatNotification("u10002").contentIntent).getSavedIntent();

        // Under Robolectric the splash animations run its clock on once it shows: the tap arrives before.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).create();
        // In the first path the tap arrives as a new intent to a splash that is created but not
        // yet shown; in the second it is the launch intent of a cold start.
        shown.newIntent(tap);
        assertChatOpened(shown.start().postCreate(null).resume().visible().get());
        assertChatOpened(Robolectric.buildActivity(MainActivity.class, tap).setup().get());
    }

    private void assertChatOpened(Activity splash) {
        // 2.1 s of main-looper time lets the splash move on, and two hops from it reach the chat
        // titled Bob; opening it clears Bob's notification, and with only the group's notice left
        // no summary remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Activity chat = next(next(splash));
        assertTrue(chat instanceof ChatActivity);
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.titleTv)).getText().toString());
        assertNull(chatNotification("u10002"));
        assertNull(summary());
    }
}
