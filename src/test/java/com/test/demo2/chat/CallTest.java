/*
 * Tests calls with alice signed in and bob acting through Peer. In the tests, post sends bob's
 * requests to the server's rtc endpoints, cmd returns a command the server sent him as JSON, and
 * join enters the media room with a fetched token. The 1:1 tests start calls from the chat's
 * function panel, from a record bubble, or from bob's invite. They then check status texts, the
 * tracks the server records for alice, and the call-record messages in the chat with bob. The
 * group tests pick members, then check the invites, the member count and the server's
 * rtc_group_calls entry.
 */
package com.test.demo2.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.chat.msgmodel.WKCallRecordContent;
import com.chat.uikit.rtc.GroupCallManager;
import com.chat.uikit.rtc.GroupRtcRoomController;
import com.chat.uikit.rtc.RtcSignalManager;
import com.test.demo2.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.livekit.android.room.Room;
import user.ChannelInfoLoader;

/** 1:1 and group calls, the other users driven through the server (Peer). */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends ChatTestBase {
    /**
     * Created only after alice has signed in.
     */
    private Peer bob;

    @Before
    public void signIn() {
        login("alice", "alice123");
        // Both permissions are granted up front, so the permission checks on the call screens
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        bob = new Peer(server, "bob");
    }

    @Test
    public void videoCallFromChatConnectsSwitchesAndHangsUpWithItsRecord() throws Exception {
        ChatActivity chat = openChat("u10002", 1, "Bob");
        // Position 3 of the function panel starts the video call; the invite checked below carries
        // call_type 1.
        Activity call = fromFunctionPanel(chat, 3);
        assertTrue(text(call, R.id.statusText).startsWith("正在呼叫"));
        JSONObject invite = bob.cmd("tsdd_rtc_invite");
        // The room name joins both uids: p2p_u10001_u10002.
        assertEquals("u10001 p2p_u10001_u10002 1", invite.getString("from_uid") + " " + invite.getString("room") + " " + invite.getIntValue("call_type"));

        // The microphone is muted before the call connects, so the first track check lists only
        // the camera.
        call.findViewById(R.id.btnMute).performClick();
        bob.post("rtc/accept", "uid", "u10001");
        // bob accepts, fetches a token for the call with u10001, and joins the room with video
        // (true).
        Room room = bob.join(bob.post("rtc/token", "uid", "u10001"), true);
        waitFor(() -> text(call, R.id.statusText).equals("通话中") && call.findViewById(R.id.remoteRenderer).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, call.findViewById(R.id.timerText).getVisibility());
        waitFor(() -> tracks("p2p_u10001_u10002", "u10001").equals("camera"));
        call.findViewById(R.id.btnCamera).performClick();
        call.findViewById(R.id.btnMute).performClick();
        // The camera is turned off and the microphone unmuted, so the server now lists the camera
        // as muted along with a microphone track.
        waitFor(() -> tracks("p2p_u10001_u10002", "u10001").equals("camera muted, microphone"));

        // One real-time second passes before hanging up; the record checked below begins with a
        // "00:0" duration.
        Thread.sleep(1000);
        call.findViewById(R.id.btnHangupAlt).performClick();
        assertEquals("u10001", bob.cmd("tsdd_rtc_hangup").getString("from_uid"));
        waitFor(() -> room.getRemoteParticipants().isEmpty());
        // After hanging up, the chat holds exactly one message, the call record, whose text starts
        // with the video-call label.
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        assertTrue(((TextView) row(chat, 0).findViewById(R.id.contentTv)).getText().toString().startsWith("视频通话 00:0"));
        room.disconnect();
    }

    @Test
    public void voiceCallFromChatConnectsWithoutCameraAndLeavesItsRecord() throws Exception {
        ChatActivity chat = openChat("u10002", 1, "Bob");
        Activity call = fromFunctionPanel(chat, 4);
        // Position 4 starts the voice call: the invite carries call_type 0.
        assertEquals(0, bob.cmd("tsdd_rtc_invite").getIntValue("call_type"));
        bob.post("rtc/accept", "uid", "u10001");
        Room room = bob.join(bob.post("rtc/token", "uid", "u10001"), false);
        waitFor(() -> text(call, R.id.statusText).equals("通话中") && tracks("p2p_u10001_u10002", "u10001").equals("microphone"));
        // In a voice call the local camera preview stays gone.
        assertEquals(View.GONE, call.findViewById(R.id.localRenderer).getVisibility());
        Thread.sleep(1000);
        call.findViewById(R.id.btnHangup).performClick();
        // bob's side reads the hangup command before the record is awaited.
        bob.cmd("tsdd_rtc_hangup");
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        assertTrue(((TextView) row(chat, 0).findViewById(R.id.contentTv)).getText().toString().startsWith("语音通话 00:0"));
        room.disconnect();
    }

    @Test
    public void incomingVoiceCallIsAnsweredUntilThePeerHangsUp() throws Exception {
        // bob invites alice with call_type 0, so the call arrives as incoming voice.
        bob.post("rtc/invite", "to_uid", "u10001", "call_type", 0);
        waitFor(() -> RtcSignalManager.getInstance().getCurrentState() == RtcSignalManager.State.INCOMING);
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9001);
        assertEquals("语音通话", notification.extras.getString(Notification.EXTRA_TITLE));
        // The incoming call screen is started from outside an activity, so started takes it from
        // the application's record.
        Activity call = started();
        assertEquals("邀请你语音通话", text(call, R.id.statusText));

        call.findViewById(R.id.btnAccept).performClick();
        // The accept reaches bob with the same p2p room name the outgoing call uses.
        assertEquals("p2p_u10001_u10002", bob.cmd("tsdd_rtc_accept").getString("room"));
        Room room = bob.join(bob.post("rtc/token", "uid", "u10001"), false);
        waitFor(() -> text(call, R.id.statusText).equals("通话中"));
        Thread.sleep(1000);
        bob.post("rtc/hangup", "uid", "u10001");
        waitFor(call::isFinishing);
        assertEquals("对方已挂断", ShadowToast.getTextOfLatestToast());
        // A single record is expected: ended, voice (0), sent from u10002 because bob placed the
        // call.
        waitFor(() -> records().equals(List.of("ended 0 u10002")));
        room.disconnect();
    }

    @Test
    public void videoCallScreenWithoutItsTypeExtraConnectsAsVideo() {
        bob.post("rtc/invite", "to_uid", "u10001", "call_type", 1);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        // With call_type removed, the screen is expected to behave as video: the local renderer is
        // visible and the speaker button shows its video-mode label.
        intent.removeExtra("call_type");
        Activity call = start(intent);
        call.findViewById(R.id.btnAccept).performClick();
        waitFor(() -> text(call, R.id.statusText).equals("通话中") && call.findViewById(R.id.localRenderer).getVisibility() == View.VISIBLE);
        assertEquals("听筒", text(call, R.id.btnSpeaker));
        call.findViewById(R.id.btnHangupAlt).performClick();
        // After hanging up, the signal manager must return to IDLE.
        waitFor(() -> RtcSignalManager.getInstance().getCurrentState() == RtcSignalManager.State.IDLE);
    }

    @Test
    public void groupRoomLeftWhileConnectingReportsNoError() {
        GroupRtcRoomController room = new GroupRtcRoomController(RuntimeEnvironment.getApplication());
        List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of every Listener method called, so any callback at all
        // would fail the final check.
        room.setListener((GroupRtcRoomController.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GroupRtcRoomController.Listener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        // connect and disconnect both happen while the store's lock is held, so the room is left
        // before the server can let it in.
        synchronized (server.store) {
            // the server lets the room in only after this block
            room.connect(server.baseUrl().replace("http", "ws") + "rtc", "t", false);
            shadowOf(Looper.getMainLooper()).idle();
            room.disconnect();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An empty list means that leaving while still connecting called no listener method,
        // neither connected nor error.
        assertEquals(List.of(), calls);
    }

    @Test
    public void rejectCancelAndTimeoutsEndTheCallWithTheirRecords() throws Exception {
        // Seeds a missed voice-call record from u10002 to u10001, so the chat opens with one
        // call-record row.
        serverSends("u10002", "u10001", 1, "{\"type\":21,\"content\":{\"result\":\"missed_incoming\",\"call_type\":0}}");
        ChatActivity chat = openChat("u10002", 1, "Bob");
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        // Tapping the record bubble calls bob back with the record's call type: the invite below
        // carries call_type 0.
        row(chat, 0).findViewById(R.id.bubbleLayout).performClick();
        Activity rejected = started();
        assertEquals(0, bob.cmd("tsdd_rtc_invite").getIntValue("call_type"));
        bob.post("rtc/reject", "uid", "u10001");
        waitFor(rejected::isFinishing);
        assertEquals("对方已拒绝", ShadowToast.getTextOfLatestToast());

        row(chat, 0).findViewById(R.id.bubbleLayout).performClick();
        Activity unanswered = started();
        // Thirty seconds of looper time pass without bob answering. The outgoing screen finishes
        // with the no-answer toast, and bob then reads the cancel sent for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(unanswered.isFinishing());
        assertEquals("对方无应答", ShadowToast.getTextOfLatestToast());
        bob.cmd("tsdd_rtc_cancel");

        // bob's video invite arrives and is cancelled before alice answers.
        bob.post("rtc/invite", "to_uid", "u10001", "call_type", 1);
        Activity cancelled = started();
        bob.post("rtc/cancel", "uid", "u10001");
        waitFor(cancelled::isFinishing);
        assertEquals("对方已取消", ShadowToast.getTextOfLatestToast());

        bob.post("rtc/invite", "to_uid", "u10001", "call_type", 1);
        started();
        // Forty-five seconds of looper time pass on an unanswered incoming call. The state returns
        // to IDLE and bob then reads the reject sent for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals(RtcSignalManager.State.IDLE, RtcSignalManager.getInstance().getCurrentState());
        bob.cmd("tsdd_rtc_reject");
        // The five records are expected in order: the seeded missed call, the rejected callback,
        // the unanswered callback, bob's cancelled video invite, and the video invite that timed
        // out. fromUid shows who placed each call.
        waitFor(() -> records().equals(Arrays.asList("missed_incoming 0 u10002", "rejected_outgoing 0 u10001",
                "missed_outgoing 0 u10001", "cancelled_incoming 1 u10002", "missed_incoming 1 u10002")));
    }

    @Test
    public void groupVideoCallInvitesEachMemberOnceAndShowsWhoIsIn() throws Exception {
        Peer carol = new Peer(server, "carol");
        // Ticks are matched against the picker adapter's strings, where Carol is listed as
        // "u10003". rightLayout confirms the choice.
        pickCallMembers(openGroupChat(), "Bob", "u10003").findViewById(R.id.rightLayout).performClick();
        Activity call = started();
        JSONObject invite = bob.cmd("tsdd_rtc_group_invite");
        assertEquals("u10001 g10001 1", invite.getString("from_uid") + " " + invite.getString("channel_id") + " " + invite.getIntValue("call_type"));
        // bob and carol are invited to the same room.
        assertEquals(invite.getString("room"), carol.cmd("tsdd_rtc_group_invite").getString("room"));
        // Only alice is in the room at first, so the member count shows 1.
        waitFor(() -> text(call, R.id.tvStatus).equals("通话中") && text(call, R.id.tvMemberCount).equals("1 人在通话中"));

        call.findViewById(R.id.btnCamera).performClick();
        // Turning the camera off leaves alice with a microphone track and a muted camera track on
        // the server.
        waitFor(() -> tracks(invite.getString("room"), "u10001").equals("microphone, camera muted"));
        Room room = bob.join(bob.post("rtc/group/token", "channel_id", "g10001"), true);
        // bob joins with a group token; the count becomes 2 and his name appears on the screen.
        waitFor(() -> text(call, R.id.tvMemberCount).equals("2 人在通话中") && findText(root(call), "Bob") != null);
        carol.post("rtc/group/reject", "channel_id", "g10001", "from_uid", "u10001");
        // The toast for carol's reject names her by uid.
        waitFor(() -> "u10003 已拒绝".equals(ShadowToast.getTextOfLatestToast()));
        room.disconnect();
        waitFor(() -> text(call, R.id.tvMemberCount).equals("1 人在通话中") && findText(root(call), "Bob") == null);
        // Despite members joining, rejecting and leaving, each member was invited exactly once.
        assertEquals("1 1", bob.count("tsdd_rtc_group_invite") + " " + carol.count("tsdd_rtc_group_invite"));

        call.findViewById(R.id.btnHangup).performClick();
        // Hanging up as the last one in the call empties the server's rtc_group_calls.
        waitFor(() -> server.store.data.getJSONObject("rtc_group_calls").isEmpty());
    }

    @Test
    public void groupCallCallsThePickedMembersOnly() {
        ChatActivity chat = openGroupChat();
        // The first picker is dismissed with back. The second is confirmed with nothing ticked,
        // which shows a toast and starts no screen.
        pickCallMembers(chat).onBackPressed();
        pickCallMembers(chat).findViewById(R.id.rightLayout).performClick();
        waitFor(() -> "请先选择通话成员".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        pickCallMembers(chat, "Bob").findViewById(R.id.rightLayout).performClick();
        Activity call = started();
        assertEquals("g10001", bob.cmd("tsdd_rtc_group_invite").getString("channel_id"));
        // The server records only bob as invited to the g10001 call.
        assertEquals("[\"u10002\"]", server.store.data.getJSONObject("rtc_group_calls").getJSONObject("g10001").getString("invited"));
        call.findViewById(R.id.btnHangup).performClick();
        waitFor(() -> server.store.data.getJSONObject("rtc_group_calls").isEmpty());
    }

    @Test
    public void groupCallCancelAndRejectReachTheOtherSide() {
        List<String> alice = List.of("u10001");
        // bob creates the group call with alice and invites her, which brings up alice's incoming
        // group-video screen.
        bob.post("rtc/group/create", "channel_id", "g10001", "uids", alice, "call_type", 1);
        bob.post("rtc/group/invite", "channel_id", "g10001", "members", alice);
        Activity call = started();
        assertEquals("邀请你加入群视频", text(call, R.id.tvStatus));
        // bob cancels before alice answers, and her screen finishes with the cancelled toast.
        bob.post("rtc/group/cancel", "channel_id", "g10001", "members", alice);
        waitFor(call::isFinishing);
        assertEquals("对方已取消", ShadowToast.getTextOfLatestToast());

        bob.post("rtc/group/create", "channel_id", "g10001", "uids", alice, "call_type", 1);
        bob.post("rtc/group/invite", "channel_id", "g10001", "members", alice);
        started().findViewById(R.id.btnReject).performClick();
        assertEquals("u10001", bob.cmd("tsdd_rtc_group_reject").getString("from_uid"));
        // After rejecting, the group call manager must be back to IDLE.
        assertEquals(GroupCallManager.State.IDLE, GroupCallManager.getInstance().getState());
    }

    /** The group chat, its members synced as on the conversations tab. */
    private static ChatActivity openGroupChat() {
        AtomicBoolean synced = new AtomicBoolean();
        // syncGroups reports completion through its callback, and the chat is opened only after
        // that.
        ChannelInfoLoader.getInstance().syncGroups(() -> synced.set(true));
        waitFor(synced::get);
        return openChat("g10001", 2, "周末爬山群");
    }

    /** The member picker of the chat's video call, these members ticked. */
    @SuppressWarnings("unchecked")
    private static Activity pickCallMembers(ChatActivity chat, String... names) {
        Activity picker = fromFunctionPanel(chat, 3);
        ListView members = picker.findViewById(R.id.listView);
        // getPosition finds each name among the adapter's strings, and performItemClick ticks that
        // row.
        for (String name : names) shadowOf(members).performItemClick(((ArrayAdapter<String>) members.getAdapter()).getPosition(name));
        return picker;
    }

    /** Taps the item at that position of the chat's function panel; the screen it starts. */
    private static Activity fromFunctionPanel(ChatActivity chat, int position) {
        chat.findViewById(R.id.moreBtn).performClick();
        // Tapping the panel item opens either the call screen or, for a group, the member picker.
        row((RecyclerView) chat.findViewById(R.id.funcRecyclerView), position).performClick();
        return started();
    }

    /** The screen the app started from outside a screen (calls start so), once it has. */
    private static Activity started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peek leaves the intent in place while polling; getNextStartedActivity then takes it off
        // the record.
        waitFor(() -> app.peekNextStartedActivity() != null);
        return start(app.getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user's tracks in the media room as the server keeps them: "source[ muted]", ... */
    private String tracks(String room, String uid) {
        // If either the room or the uid has no entry, the loop gets an empty array and the result
        // is "".
        JSONObject participants = server.store.data.getJSONObject("rtc_rooms").getJSONObject(room);
        JSONArray list = participants == null ? null : participants.getJSONArray(uid);
        List<String> out = new ArrayList<>();
        for (Object o : list == null ? new JSONArray() : new ArrayList<>(list)) {
            JSONObject track = (JSONObject) o;
            out.add(track.getString("source") + (track.getBooleanValue("muted") ? " muted" : ""));
        }
        return String.join(", ", out);
    }

    /** The call records of the chat with Bob: "result callType fromUid" each. */
    private static List<String> records() {
        List<String> out = new ArrayList<>();
        // Only messages in the chat with u10002 (channel type 1) whose content is a
        // WKCallRecordContent are listed.
        for (WKMsg msg : WKIM.getInstance().getMsgManager().getMessages("u10002", (byte) 1)) {
            if (msg.baseContentMsgModel instanceof WKCallRecordContent) {
                WKCallRecordContent record = (WKCallRecordContent) msg.baseContentMsgModel;
                out.add(record.result + " " + record.callType + " " + msg.fromUID);
            }
        }
        return out;
    }
}
