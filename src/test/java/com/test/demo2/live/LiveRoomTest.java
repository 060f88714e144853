/*
 * Drives the live-room screen under Robolectric against the test server's in-memory store. Each
 * test opens a room by id as alice and reads the screen through its view binding. Tests change the
 * store only while holding its monitor, because the server thread reads and writes the same
 * objects; the two closing-race tests also hold it to control when the server answers. Time-driven
 * work such as the chat poll and the reward poll is reached by advancing the main looper's clock
 * with idle.
 */
package com.test.demo2.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.uikit.live.LiveRoomActivity;
import com.chat.uikit.wallet.WalletActivity;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import databinding.LiveRoomBinding;

/** A live room: stream, room info, chat, likes and watch rewards paid into the wallet. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest extends ServerTest {
    /**
     * Controller and binding of the screen under test; open sets both, and the closing-race tests
     * set them directly.
     */
    private ActivityController<LiveRoomActivity> controller;
    private LiveRoomBinding b;

    /**
     * Signs in as alice, who is uid u10001 in the assertions, and runs the screen through full
     * setup with the room id as a long extra, the same type the closing-race tests pass.
     */
    private void open(long roomId) {
        login("alice", "alice123");
        Intent intent = new Intent().putExtra("live_room_id", roomId);
        controller = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        b = LiveRoomBinding.bind(root(controller.get()));
    }

    /**
     * Room at a position in the store's live_rooms list; the tests pair room id 1 with index 0 and
     * id 3 with index 2.
     */
    private JSONObject room(int index) {
        return server.store.list("live_rooms").getJSONObject(index);
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task posted for that
     * span, such as the 3 s chat poll; idle(0) runs only what is already due.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Joins the text of each row the message list holds as a child view, one per line, so the
     * contains checks see only rows that have views.
     */
    private String chat() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.messageList.getChildCount(); i++) {
            sb.append(((TextView) b.messageList.getChildAt(i)).getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void watchesStreamAndChatRefreshes() {
        open(1);
        waitFor(() -> chat().contains("欢迎来到直播间"));
        waitFor(() -> chat().contains("[主播] Bob：大家好，今晚唱老歌"));
        // The avatar shows the first letter of the anchor's name, B for Bob, and before any time
        // passes the reward line shows 0 minutes watched with 1 minute to go for ¥0.5.
        assertEquals("Bob", b.anchorNameView.getText().toString());
        assertEquals("B", b.avatarView.getText().toString());
        assertEquals("2 人在线", b.onlineCountView.getText().toString());
        assertEquals("公告：每晚八点开播，欢迎点歌", b.noticeView.getText().toString());
        assertEquals("已看 0 分钟 · 再看 1 分钟得 ¥0.5", b.rewardProgressView.getText().toString());

        // The player exists only because room 1 is live, and its media item points at the server's
        // HLS playlist for that room.
        Player player = b.playerView.getPlayer();
        assertNotNull(player);
        String hls = server.baseUrl() + "live/rooms/1/hls/index.m3u8";
        assertEquals(hls, player.getCurrentMediaItem().localConfiguration.uri.toString());
        // the playlist is read and a generated segment gives the player its audio track
        waitFor(() -> player.getCurrentTracks().containsType(C.TRACK_TYPE_AUDIO));
        assertEquals("audio/mpeg", player.getCurrentTracks().getGroups().get(0).getTrackFormat(0).sampleMimeType);
        assertEquals(null, player.getPlayerError());

        // another viewer's message reaches the screen on the next 3 s poll
        synchronized (server.store) {
            JSONObject m = new JSONObject();
            m.put("id", Long.parseLong(server.store.nextId()));
            m.put("user_name", "Carol");
            m.put("content", "晚上好");
            room(0).getJSONArray("messages").add(m);
        }
        idle(3);
        waitFor(() -> chat().contains("Carol：晚上好"));

        // Tearing the screen down makes the client leave, so the server drops alice from the
        // room's viewers.
        controller.pause().stop().destroy();
        waitFor(() -> !room(0).getJSONArray("viewers").contains("u10001"));
    }

    @Test
    public void sendsMessagesAndLikes() {
        open(1);
        waitFor(() -> chat().contains("大家好"));
        JSONArray messages = room(0).getJSONArray("messages");
        // The first send has empty input and the second has only spaces; neither may add to the
        // server list, which holds just the host's line, and idle(1) gives any stray send time to
        // arrive.
        b.sendButton.performClick();
        b.inputView.setText("   ");
        b.sendButton.performClick();
        idle(1);
        assertEquals(1, messages.size());

        // The third emoji is appended to the text already typed, and a successful send then clears
        // the input and adds one message on the server.
        b.emojiButton.performClick();
        assertEquals(View.VISIBLE, b.emojiPanel.getVisibility());
        b.inputView.setText("好听");
        b.emojiContainer.getChildAt(2).performClick();
        b.sendButton.performClick();
        waitFor(() -> chat().contains("Alice：好听👍"));
        assertEquals("", b.inputView.getText().toString());
        assertEquals(2, messages.size());

        // The heart is added to the layer at once, while the server's like count reaches 37 only
        // after the like request is handled.
        b.likeButton.performClick();
        assertEquals(1, b.heartLayer.getChildCount());
        waitFor(() -> room(0).getIntValue("like_count") == 37);
    }

    @Test
    public void watchRewardLandsInWallet() {
        open(1);
        waitFor(() -> b.rewardProgressView.getVisibility() == View.VISIBLE);
        // joined: the reward poll is scheduled with the welcome line
        waitFor(() -> chat().contains("欢迎来到直播间"));
        // Balance is read after the join so that only the reward moves it; it is kept in
        // hundredths, so the ¥0.5 reward adds 50.
        long balance = server.store.user("u10001").getLongValue("balance");
        // 50 s watched so far; the next beat finds 30 s more since the last one
        synchronized (server.store) {
            JSONObject watch = room(0).getJSONObject("watch").getJSONObject("u10001");
            watch.put("watched_seconds", 50);
            watch.put("last_beat", System.currentTimeMillis() - 30_000);
        }
        // Advancing 30 s lets the reward poll send its beat: 50 s plus the 30 s since last_beat
        // makes 80 s, one full minute, so the first reward is paid and the progress line moves on
        // to the next minute.
        idle(30);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("恭喜你达到 1 分钟，奖励 ¥0.5 已到账", shadowOf(dialog).getMessage().toString());
        assertEquals("已看 1 分钟 · 再看 1 分钟得 ¥0.5", b.rewardProgressView.getText().toString());
        assertEquals(balance + 50, server.store.user("u10001").getLongValue("balance"));
        // The reward is booked in the ledger at index 0 as a credit of type live_watch_reward.
        JSONObject entry = server.store.list("ledger").getJSONObject(0);
        assertEquals("live_watch_reward", entry.getString("biz_type"));
        assertEquals("credit", entry.getString("direction"));

        // The dialog's positive button leads to the wallet; idle(0) runs the click's posted work
        // before the started activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent wallet = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
    }

    @Test
    public void roomClosedBeforeItsInfoArrivesBuildsNoPlayer() throws Exception {
        login("alice", "alice123");
        synchronized (server.store) {
            // the server answers the room info only after this block
            controller = Robolectric.buildActivity(LiveRoomActivity.class, new Intent().putExtra("live_room_id", 1L)).setup();
            b = LiveRoomBinding.bind(root(controller.get()));
            // The screen is destroyed while the room-info request is still unanswered.
            controller.pause().stop().destroy();
        }
        // The sleep gives the server real time to answer once the monitor is released, then
        // idle(0) delivers the late reply to the destroyed screen, which must not create a player.
        Thread.sleep(1000);
        idle(0);
        assertNull(b.playerView.getPlayer());
    }

    @Test
    public void roomClosedWhileJoiningLeavesAndPollsNothing() throws Exception {
        login("alice", "alice123");
        synchronized (server.store) {
            controller = Robolectric.buildActivity(LiveRoomActivity.class, new Intent().putExtra("live_room_id", 1L)).setup();
        }
        // The sleep lets the room-info answer reach the main queue; idle(0) in the next block
        // delivers it and starts the join, which the server cannot answer until that block ends.
        Thread.sleep(1000);
        synchronized (server.store) {
            // the room info is in; the server answers the join only after this block
            idle(0);
            b = LiveRoomBinding.bind(root(controller.get()));
            controller.pause().stop().destroy();
        }
        // Both conditions must hold: the watch entry shows the join was processed, and absence
        // from viewers shows the leave came after it.
        waitFor(() -> room(0).getJSONObject("watch").containsKey("u10001") && !room(0).getJSONArray("viewers").contains("u10001"));
        // Three seconds covers one chat poll interval; a screen destroyed mid-join must have
        // scheduled none, so its list stays empty.
        idle(3);
        assertEquals(0, b.messageList.getAdapter().getItemCount());
    }

    @Test
    public void roomOffAirWithNamelessHost() {
        // Room index 2 (id 3) is given host u10003, whose name is empty, so the avatar letter is
        // empty; the room is not live, so a toast replaces the player and the screen stays open.
        synchronized (server.store) {
            server.store.list("live_rooms").getJSONObject(2).put("host_uid", "u10003");
        }
        open(3);
        waitFor(() -> chat().contains("欢迎来到直播间"));
        assertEquals("主播尚未开播", ShadowToast.getTextOfLatestToast());
        assertEquals("", b.avatarView.getText().toString());
        assertEquals("晨跑直播", b.titleView.getText().toString());
        assertTrue(b.playerView.getPlayer() == null);
        assertFalse(controller.get().isFinishing());
    }
}
