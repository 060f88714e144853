/*
 * Runs one group voice/video call at a time as a process-wide singleton, moving through IDLE,
 * DIALING, INCOMING and IN_CALL. An outgoing call asks the server to create the call, fetches a
 * token, connects a GroupRtcRoomController and invites members once connected. Incoming calls
 * arrive through handleSignalingEvent: the app rings, opens the call screen and arms a missed-call
 * timer. Room events come back through the Listener methods and are passed to a weakly held
 * CallListener. Each path ends in resetToIdle, which clears the per-call fields and reports why.
 */
package com.chat.uikit.rtc;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.chat.base.config.AccountManager;
import com.chat.uikit.rtc.service.GroupCallResp;
import com.chat.uikit.rtc.service.RtcModel;
import com.chat.uikit.rtc.service.RtcToken;
import com.xinbida.wukongim.entity.WKChannel;

import io.livekit.android.room.track.LocalVideoTrack;
import io.livekit.android.room.track.VideoTrack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import request.GroupCallRequest;

import app.network.ApiCallback;

public class GroupCallManager implements GroupRtcRoomController.Listener {

    public enum State {
        IDLE,
        DIALING,
        INCOMING,
        IN_CALL
    }

    public interface CallListener {
        void onRejected(String uid);

        void onTrackRemoved(String uid);

        void onTrackSubscribed(String uid, VideoTrack track);

        void onParticipantJoined(String uid);

        void onParticipantLeft(String uid);

        void onEnded(String reason);

        void onCallConnected();
    }

    /**
     * Milliseconds between ringtone checks while an incoming call rings.
     */
    private static final long RING_INTERVAL = 3000;
    /**
     * Seconds, compared against the invite's "ts" field, which is read as Unix seconds.
     */
    private static final long SIGNAL_TIMEOUT = 60;
    /**
     * Milliseconds an incoming call may ring before it counts as missed.
     */
    private static final long MISS_CALL_DELAY = 45000;

    /**
     * Posted on the main handler when an invite arrives; removed on accept, reject and reset, so
     * it only fires if the call is still ringing after MISS_CALL_DELAY.
     */
    private class Timeout implements Runnable {
        @Override
        public void run() {
            handleMissedCall();
        }
    }

    // Keeps the ringtone going while the call is still incoming.
    private class Ringer implements Runnable {
        @Override
        public void run() {
            // Once the state leaves INCOMING, the task stops re-posting itself, so the loop ends
            // even if nothing removes it.
            if (state == State.INCOMING) {
                ensureRingtonePlaying();
                handler.postDelayed(this, RING_INTERVAL);
            }
        }
    }

    private static final class SingletonHolder {
        private static final GroupCallManager INSTANCE = new GroupCallManager();
    }

    private GroupCallManager() {
        timeoutTask = new Timeout();
        ringTask = new Ringer();
    }

    private Context context;

    /**
     * Bound to the main looper, so ring checks, the missed-call timer and toasts all run on the UI
     * thread, whatever thread the network callbacks use.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    private GroupRtcRoomController roomController;

    private State state = State.IDLE;

    @Nullable
    private String channelId;

    /**
     * Both the caller path and the invite default set this to 1; only an invite's "call_type" can
     * change it.
     */
    private int callType = 1;

    @Nullable
    private String fromUid;

    /**
     * Replaced with a new list rather than cleared, so a copy taken before a reset stays intact.
     */
    private List<String> members = new ArrayList<>();

    @Nullable
    private String roomName;

    @Nullable
    private Ringtone ringtone;

    @Nullable
    private Vibrator vibrator;

    /** The microphone and camera switches of this call, applied to its room when it connects. */
    private boolean muted;
    private boolean cameraEnabled = true;

    private final Runnable ringTask;
    private final Runnable timeoutTask;
    @Nullable
    private WeakReference<GroupCallManager.CallListener> listenerRef;

    public static GroupCallManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Keeps only the application context so the singleton holds no activity. Until this is called,
     * the preview, ringing, toasts and the call screen do nothing, and a token request ends the
     * call.
     */
    public void attachContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(GroupCallManager.CallListener listener) {
        this.listenerRef = (listener == null ? null : new WeakReference<CallListener>(listener));
    }

    @Nullable
    public Throwable getRoomError() {
        if (roomController == null) {
            return null;
        }
        return roomController.getLastError();
    }

    public LocalVideoTrack getLocalVideoTrack() {
        if (roomController == null) {
            return null;
        }
        return roomController.findLocalVideoTrack();
    }

    @Nullable
    public Object startGroupCallFromRequest(Object request) {
        try {
            GroupCallRequest groupCallRequest = (GroupCallRequest) request;
            if (groupCallRequest == null || TextUtils.isEmpty(groupCallRequest.channelId)) {
                postToast("请先选择通话成员");
                return true;
            }
            if (groupCallRequest.selectedChannels == null || groupCallRequest.selectedChannels.isEmpty()) {
                postToast("请先选择通话成员");
                return true;
            }
            List<String> targetUids = new ArrayList<>();
            // Null entries and entries with an empty channelID are skipped, so three selected
            // channels with one blank yields two uids.
            for (WKChannel item : groupCallRequest.selectedChannels) {
                if (item != null && !TextUtils.isEmpty(item.channelID)) {
                    targetUids.add(item.channelID);
                }
            }
            if (targetUids.isEmpty()) {
                postToast("请先选择通话成员");
                return true;
            }
            if (state != State.IDLE || RtcSignalManager.getInstance().getCurrentState() != RtcSignalManager.State.IDLE) {
                postToast("当前已有通话进行中");
                return true;
            }
            startGroupCall(groupCallRequest.channelId, targetUids);
            return null;
        } catch (Exception e) {
            postToast("发起群通话失败");
            return true;
        }
    }

    public void rebuildLocalPreview() {
        if (roomController != null) {
            roomController.rebuildLocalPreview();
        }
    }

    /**
     * Creates the room controller lazily with this manager as its listener. requestToken reuses
     * it, so a caller's preview carries into the connected room.
     */
    public void prepareLocalPreview() {
        if (context == null) {
            return;
        }
        if (roomController == null) {
            roomController = new GroupRtcRoomController(context);
            roomController.setListener(this);
        }
        roomController.prepareLocalPreview();
    }

    public int getCallType() {
        return callType;
    }

    public State getState() {
        return state;
    }

    /**
     * The value is stored as well as applied, so requestToken can replay it on a controller
     * created later. resetToIdle restores the default.
     */
    public void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
        if (roomController != null) {
            roomController.setCameraEnabled(enabled);
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (roomController != null) {
            roomController.setMuted(muted);
        }
    }

    public void flipCamera() {
        if (roomController != null) {
            roomController.switchCamera();
        }
    }

    public void acceptIncomingCall() {
        if (state != State.INCOMING) {
            return;
        }
        stopRinging();
        handler.removeCallbacks(timeoutTask);
        // State must become IN_CALL before the token request, because handleToken drops the call
        // unless the state is IN_CALL or DIALING.
        state = State.IN_CALL;
        requestToken();
    }

    public void rejectIncomingCall() {
        if (state != State.INCOMING) {
            return;
        }
        stopRinging();
        handler.removeCallbacks(timeoutTask);
        // The ids are copied first because resetToIdle nulls them, and the server reject is sent
        // after the local state is already idle.
        String currentChannelId = channelId;
        String currentFromUid = fromUid;
        resetToIdle(null);
        if (currentChannelId != null && currentFromUid != null) {
            RtcModel.getInstance().groupReject(currentChannelId, currentFromUid, noopCallback());
        }
    }

    public void hangUp() {
        if (state == State.IN_CALL) {
            resetToIdle(null);
        } else if (state == State.DIALING) {
            String currentChannelId = channelId;
            // Members are copied before resetToIdle swaps in an empty list, so the cancel still
            // names everyone who was dialed.
            List<String> currentMembers = new ArrayList<>(members);
            resetToIdle(null);
            if (currentChannelId != null && !currentMembers.isEmpty()) {
                RtcModel.getInstance().groupCancel(currentChannelId, currentMembers, noopCallback());
            }
        } else if (state == State.INCOMING) {
            rejectIncomingCall();
        }
    }

    public void inviteMembers() {
        // Only sends while dialing or in a call, with a channel and a non-empty member list. It is
        // called from onConnected right after a caller's room connects, and failures only show a
        // toast.
        if ((state == State.IN_CALL || state == State.DIALING) && channelId != null && !members.isEmpty()) {
            RtcModel.getInstance().groupInvite(channelId, new ArrayList<>(members), callType, new ApiCallback<GroupCallResp>() {
                public void handleInvited(final GroupCallResp data) {
                }

                @Override
                public void onFail(int code, final String msg) {
                    postToast(TextUtils.isEmpty(msg) ? "邀请发送失败" : msg);
                }

                @Override
                public void onSuccess(final GroupCallResp data) {
                    handleInvited(data);
                }
            });
        }
    }

    public void handleSignalingEvent(String event, JSONObject data) {
        // Events without data, a name, "from_uid" or "channel_id" are dropped. "room" may be
        // empty, and a missing "ts" reads as 0, which skips the age check.
        if (data == null || TextUtils.isEmpty(event)) {
            return;
        }
        String signalUid = data.optString("from_uid");
        String signalRoom = data.optString("room");
        String signalChannelId = data.optString("channel_id");
        long ts = data.optLong("ts", 0);
        if (TextUtils.isEmpty(signalUid) || TextUtils.isEmpty(signalChannelId)) {
            return;
        }
        switch (event) {
            case "tsdd_rtc_group_invite":
                // Invitations older than the timeout (in seconds) are ignored.
                if (ts > 0 && System.currentTimeMillis() / 1000 - ts > SIGNAL_TIMEOUT) {
                    return;
                }
                // A busy device, whether in a group call here or a one-to-one call in
                // RtcSignalManager, answers the invite with an automatic reject instead of
                // ringing.
                if (state == State.IDLE && RtcSignalManager.getInstance().getCurrentState() == RtcSignalManager.State.IDLE) {
                    channelId = signalChannelId;
                    roomName = signalRoom;
                    fromUid = signalUid;
                    callType = data.optInt("call_type", 1);
                    state = State.INCOMING;
                    startRinging();
                    // Mode 1 opens the screen for an incoming call; startGroupCall uses mode 0 for
                    // an outgoing one.
                    openCallActivity(1);
                    handler.postDelayed(timeoutTask, MISS_CALL_DELAY);
                } else {
                    RtcModel.getInstance().groupReject(signalChannelId, signalUid, noopCallback());
                }
                break;
            case "tsdd_rtc_group_reject":
                // A reject only tells the listener who declined; the call keeps running for the
                // others.
                if (state == State.DIALING || state == State.IN_CALL) {
                    CallListener listener = getListener();
                    if (listener != null) {
                        listener.onRejected(signalUid);
                    }
                }
                break;
            case "tsdd_rtc_group_cancel":
                if (state == State.INCOMING) {
                    resetToIdle("对方已取消");
                }
                break;
        }
    }

    /**
     * State becomes IDLE first, so when the room controller's disconnect reports back,
     * onDisconnected sees a non-IN_CALL state and does not re-enter. The early return makes repeat
     * calls no-ops, so onEnded fires once per call. The reason is null for local hang-ups and
     * rejections.
     */
    public synchronized void resetToIdle(@Nullable String reason) {
        if (state == State.IDLE) {
            return;
        }
        state = State.IDLE;
        handler.removeCallbacks(timeoutTask);
        stopRinging();
        releaseRoomController();
        channelId = null;
        roomName = null;
        fromUid = null;
        members = new ArrayList<>();
        muted = false;
        cameraEnabled = true;
        CallListener listener = getListener();
        if (listener != null) {
            listener.onEnded(reason);
        }
    }

    /**
     * State is DIALING before the preview and the create request, so the callback can tell whether
     * the user hung up meanwhile.
     */
    private void startGroupCall(String currentChannelId, List<String> uids) {
        channelId = currentChannelId;
        callType = 1;
        fromUid = AccountManager.getInstance().getUid();
        members = new ArrayList<>(uids);
        state = State.DIALING;
        prepareLocalPreview();
        RtcModel.getInstance().groupCreate(currentChannelId, uids, 1, new ApiCallback<GroupCallResp>() {
            public void handleCreated(final GroupCallResp data) {
                // A late response after a hang-up also lands here and calls resetToIdle, which
                // returns at once because the state is already IDLE.
                if (state != State.DIALING || data == null || TextUtils.isEmpty(data.room)) {
                    resetToIdle("创建群通话失败");
                    return;
                }
                roomName = data.room;
                // The server's member list replaces the local selection only when it is non-empty.
                if (data.members != null && !data.members.isEmpty()) {
                    members = new ArrayList<>(data.members);
                }
                openCallActivity(0);
                // A caller fetches the token while still DIALING; onConnected later moves it to
                // IN_CALL.
                requestToken();
            }

            @Override
            public void onFail(int code, final String msg) {
                if (state == State.DIALING) {
                    resetToIdle(TextUtils.isEmpty(msg) ? "创建群通话失败" : msg);
                }
            }

            @Override
            public void onSuccess(final GroupCallResp data) {
                handleCreated(data);
            }
        });
    }

    private void requestToken() {
        // Without a channel or context the call cannot continue, so it ends with a reason instead
        // of waiting.
        if (channelId == null || context == null) {
            resetToIdle("通话参数缺失");
            return;
        }
        RtcModel.getInstance().groupToken(channelId, new ApiCallback<RtcToken>() {
            public void handleToken(final RtcToken data) {
                if ((state != State.IN_CALL && state != State.DIALING) || data == null || TextUtils.isEmpty(data.token)) {
                    resetToIdle("获取通话凭证失败");
                    return;
                }
                // The room name from the token replaces whatever the invite or create response
                // gave.
                roomName = data.room;
                // A callee never went through prepareLocalPreview, so the controller may still
                // need creating here.
                if (roomController == null) {
                    roomController = new GroupRtcRoomController(context);
                    roomController.setListener(GroupCallManager.this);
                }
                // Only switches turned off while dialing: connect turns on the rest itself.
                if (muted) roomController.setMuted(true);
                if (!cameraEnabled) roomController.setCameraEnabled(false);
                // The last argument is true exactly when callType is 1, which covers every
                // outgoing call.
                roomController.connect(data.url, data.token, callType == 1);
            }

            @Override
            public void onFail(int code, final String msg) {
                resetToIdle("获取通话凭证失败");
            }

            @Override
            public void onSuccess(final RtcToken data) {
                handleToken(data);
            }
        });
    }

    /**
     * Runs from the Timeout task. The ids are captured before the reset clears them, and the
     * caller is then sent a reject.
     */
    private void handleMissedCall() {
        if (state != State.INCOMING) {
            return;
        }
        String currentChannelId = channelId;
        String currentFromUid = fromUid;
        resetToIdle("未接听");
        if (currentChannelId != null && currentFromUid != null) {
            RtcModel.getInstance().groupReject(currentChannelId, currentFromUid, noopCallback());
        }
    }

    private void openCallActivity(int mode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, GroupCallActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("call_type", callType);
        if (fromUid != null) {
            intent.putExtra("from_uid", fromUid);
        }
        // NEW_TASK is required to start an activity from the application context. CLEAR_TOP brings
        // an existing call screen forward instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void startRinging() {
        // Stopping first drops any earlier ringtone, vibrator and pending ring task, so the loop
        // never runs twice.
        stopRinging();
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(context, uri);
        } catch (Exception ignored) {
        }
        try {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // With repeat index 0 the waveform vibrates 1000 ms, pauses 1000 ms and loops
                // until vibrator.cancel() in stopRinging.
                long[] pattern = new long[]{0, 1000, 1000};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
                } else {
                    vibrator.vibrate(pattern, 0);
                }
            }
        } catch (Exception ignored) {
        }
        // The ringtone is only loaded here; ringTask first plays it after RING_INTERVAL and
        // restarts it whenever it has finished.
        handler.postDelayed(ringTask, RING_INTERVAL);
    }

    private void stopRinging() {
        handler.removeCallbacks(ringTask);
        try {
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
            }
        } catch (Exception ignored) {
        }
        ringtone = null;
        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception ignored) {
        }
        vibrator = null;
    }

    /**
     * Disconnect failures are ignored so the reset always completes and the reference is always
     * cleared.
     */
    private void releaseRoomController() {
        if (roomController != null) {
            try {
                roomController.disconnect();
            } catch (Exception ignored) {
            }
            roomController = null;
        }
    }

    @Nullable
    private GroupCallManager.CallListener getListener() {
        if (listenerRef == null) {
            return null;
        }
        return listenerRef.get();
    }

    /**
     * Returns a fresh callback that ignores the result, for fire-and-forget reject and cancel
     * requests.
     */
    private ApiCallback<Object> noopCallback() {
        return new ApiCallback<Object>() {
            @Override
            public void onFail(int code, final String msg) {
            }

            @Override
            public void onSuccess(final Object data) {
            }
        };
    }

    private void ensureRingtonePlaying() {
        try {
            if (ringtone != null && !ringtone.isPlaying()) {
                ringtone.play();
            }
        } catch (Exception ignored) {
        }
    }

    private void postToast(final String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Posted to the main handler so it can be called from network callbacks on any thread.
        handler.post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onConnected() {
        // Room events are ignored once the call has ended or before it is accepted.
        if (state == State.IDLE || state == State.INCOMING) {
            return;
        }
        // Only a caller is still DIALING here; it becomes IN_CALL and sends the invites. A callee
        // is already IN_CALL and only notifies the listener.
        if (state == State.DIALING) {
            state = State.IN_CALL;
            inviteMembers();
        }
        CallListener listener = getListener();
        if (listener != null) {
            listener.onCallConnected();
        }
    }

    @Override
    public void onDisconnected() {
        // A disconnect ends only an active call; while dialing, connection problems arrive through
        // onError instead.
        if (state == State.IN_CALL) {
            resetToIdle("连接已断开");
        }
    }

    @Override
    public void onTrackAdded(final String identity, final VideoTrack track) {
        if (state == State.IDLE || state == State.INCOMING) {
            return;
        }
        CallListener listener = getListener();
        if (listener != null) {
            listener.onTrackSubscribed(identity, track);
        }
    }

    @Override
    public void onTrackRemoved(final String identity) {
        if (state == State.IDLE || state == State.INCOMING) {
            return;
        }
        CallListener listener = getListener();
        if (listener != null) {
            listener.onTrackRemoved(identity);
        }
    }

    @Override
    public void onParticipantLeft(final String identity) {
        if (state == State.IDLE || state == State.INCOMING) {
            return;
        }
        CallListener listener = getListener();
        if (listener != null) {
            listener.onParticipantLeft(identity);
        }
    }

    @Override
    public void onParticipantJoined(final String identity) {
        if (state == State.IDLE || state == State.INCOMING) {
            return;
        }
        CallListener listener = getListener();
        if (listener != null) {
            listener.onParticipantJoined(identity);
        }
    }

    @Override
    public void onError(final Throwable e) {
        // Errors end the call only while dialing or in a call, with a media-failure reason for the
        // listener.
        if (state != State.IN_CALL && state != State.DIALING) {
            return;
        }
        resetToIdle("媒体连接失败");
    }
}
