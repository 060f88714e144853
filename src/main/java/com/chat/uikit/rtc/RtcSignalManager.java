/*
 * Drives one-to-one calls as a state machine: IDLE moves to DIALING through startCall or to
 * INCOMING through an invite signal, then to IN_CALL on accept, and every path back to IDLE goes
 * through endCall. IM signals enter through onSignal, and dial and incoming timeouts run on a
 * main-looper handler. Once a call is IN_CALL, a token is fetched and an RtcRoomController joins
 * the media room. That controller is created lazily and can be reused from an earlier preview.
 * Room events reach a weakly held UI listener only while IN_CALL, and endCall writes a call-record
 * message into the local conversation. Until attachContext has been called, the context-dependent
 * steps return without doing anything.
 */
package com.chat.uikit.rtc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.chat.base.config.AccountManager;
import com.chat.base.net.entity.CommonResponse;
import com.chat.uikit.chat.msgmodel.WKCallRecordContent;
import com.chat.uikit.rtc.service.RtcModel;
import com.chat.uikit.rtc.service.RtcToken;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannel;
import com.xinbida.wukongim.entity.WKMsg;

import io.livekit.android.room.track.LocalVideoTrack;
import io.livekit.android.room.track.VideoTrack;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import event.P2pCallEvent;

import app.network.ApiCallback;

import res.RawRes;

/**
 * 音视频信令管理器。
 * <p>
 * 单例模式，持有通话状态机、Room 控制器、信令消息分发。
 * 业务方通过 {@link #onSignal(String, JSONObject)} 转发信令。
 */
public class RtcSignalManager implements RtcRoomController.RoomListener {


    /**
     * 来电超时（接收方视角），45s；超时即标记为未接听
     */
    private static final long INCOMING_TIMEOUT_MS = 45 * 1000L;
    private static final long DIALING_TIMEOUT_MS = 30 * 1000L;
    /**
     * 来电铃声循环间隔
     */
    private static final long RINGTONE_LOOP_INTERVAL_MS = 3000L;
    /**
     * showIncomingNotification posts under this id and cancelNotification removes it, so the two
     * must use the same value.
     */
    private static final int NOTIF_ID_INCOMING_CALL = 9001;
    /**
     * On Android O and later, the channel is created the first time an incoming notification is
     * shown and reused after that.
     */
    private static final String INCOMING_NOTIF_CHANNEL_ID = "tsdd_incoming_call";
    /**
     * Sent as the "mode" extra to CallActivity, both directly and through the notification's
     * PendingIntent.
     */
    private static final int MODE_OUTGOING = 0;
    private static final int MODE_INCOMING = 1;
    /**
     * Any other callType value is handled as voice: no preview, an audio-only connect and the
     * voice notification title.
     */
    private static final int CALL_TYPE_VIDEO = 1;
    /**
     * 呼叫超时（发起方视角），30s；超时即本地取消
     */
    private final Runnable dialTimeoutTask = this::onDialTimeout;
    /**
     * Timeouts, ringtone repeats, toasts and the call-record insert all run on the main thread.
     * The Runnables are kept in fields so that removeCallbacks can cancel these exact instances.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable incomingTimeoutTask = this::onIncomingTimeout;
    /**
     * Re-posts itself every 3 s only while the state is INCOMING, so it stops on its own once the
     * call leaves that state. playRingtone skips a ringtone that is still playing, so a long tone
     * is not restarted.
     */
    private final Runnable ringtoneRepeatTask = new Runnable() {
        @Override
        public void run() {
            if (state == State.INCOMING) {
                playRingtone();
                handler.postDelayed(this, RINGTONE_LOOP_INTERVAL_MS);
            }
        }
    };
    @Nullable
    private Context context;
    /**
     * Only startCall, acceptCall, the invite and accept signals, and endCall assign this field.
     */
    private State state = State.IDLE;
    @Nullable
    private String peerUid;
    @Nullable
    private String roomId;
    private int callType = 0;
    /**
     * True for incoming calls. saveCallRecord uses it to choose whether the record's sender is the
     * peer or this account.
     */
    private boolean fromPeer;
    /**
     * Set when the call is accepted; 0 means it was never connected. endCall derives the duration
     * from it.
     */
    private long callStartTime = 0L;
    @Nullable
    private RtcRoomController roomController;
    @Nullable
    private WeakReference<RtcCallListener> listener;
    @Nullable
    private Ringtone ringtone;
    @Nullable
    private Vibrator vibrator;
    @Nullable
    private MediaPlayer mediaPlayer;
    /** The microphone and camera switches of this call, applied to its room when it connects. */
    private boolean muted;
    /**
     * endCall resets both switches to their defaults (mic on, camera on) so the next call starts
     * fresh.
     */
    private boolean cameraEnabled = true;

    public enum State {
        IDLE,
        DIALING,
        INCOMING,
        IN_CALL
    }

    private RtcSignalManager() {
    }

    /**
     * The JVM creates INSTANCE lazily and only once, on the first getInstance call, through holder
     * class initialisation.
     */
    private static abstract class InstanceHolder {

        private static final RtcSignalManager INSTANCE = new RtcSignalManager();
    }


    public static RtcSignalManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null when no room controller exists.
     */
    @Nullable
    public Throwable getRoomError() {
        if (roomController == null) return null;
        return roomController.getLastError();
    }

    public void attachContext(@NonNull Context context) {
        // Stores the application context so this singleton never holds an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Passing null clears the listener.
     */
    public void setListener(@Nullable RtcCallListener listener) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    /**
     * Records the switch so fetchTokenAndJoin can apply it when the room connects, and also
     * applies it to any room that already exists.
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

    /**
     * Only a P2pCallEvent whose channel has type 1 starts a call; any other argument is ignored.
     * Exceptions are swallowed so the EventBus caller never sees them.
     */
    public void onP2pCallMessage(Object model) {
        try {
            if (model instanceof P2pCallEvent) {
                P2pCallEvent event = (P2pCallEvent) model;
                if (event != null && event.chatContext != null) {
                    WKChannel wkChannel = event.chatContext.getChannel();
                    if (wkChannel != null && wkChannel.channelType == 1) {
                        startCall(event.chatContext.getContext(), wkChannel.channelID, event.callType);
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Steps run in this order: busy check, call state set to DIALING, ringback, optional video
     * preview, call screen, 30 s dial timeout, then the invite request. An invite failure ends the
     * call only while it is still DIALING, so a call that was already cancelled or timed out is
     * not ended twice.
     */
    public void startCall(@Nullable Context context, @NonNull String toUid, int callType) {
        if (state != State.IDLE) {
            showToastOnMain("当前已有通话进行中");
            return;
        }
        // An empty uid returns without a toast and leaves the state IDLE.
        if (TextUtils.isEmpty(toUid)) return;
        this.peerUid = toUid;
        this.callType = callType;
        this.roomId = buildChannelId(AccountManager.getInstance().getUid(), toUid);
        this.state = State.DIALING;
        this.fromPeer = false;
        playRingback();
        //视频通话拉起预览
        if (callType == CALL_TYPE_VIDEO) {
            // The context argument is preferred over the stored one. Without the CAMERA permission
            // the call still proceeds, just without a local preview.
            boolean hasCameraPermission = false;
            try {
                Context targetContext = context != null ? context : this.context;
                hasCameraPermission = targetContext != null && ContextCompat.checkSelfPermission(targetContext, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            } catch (@NonNull Exception ignore) {
                //
            }
            if (hasCameraPermission) {
                // 有 CAMERA 权限，建立本地预览
                startPreview();
            }
        }
        openCallActivity(MODE_OUTGOING);
        // Removed either when an accept signal arrives or in endCall.
        handler.postDelayed(dialTimeoutTask, DIALING_TIMEOUT_MS);
        RtcModel.getInstance().invite(toUid, callType, new ApiCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse result) {

            }

            @Override
            public void onFail(int code, String msg) {
                if (state == State.DIALING) {
                    endCall("邀请发送失败");
                }
            }
        });
    }

    /**
     * Only acts in the INCOMING state. The state is set to IN_CALL before the token fetch because
     * fetchTokenAndJoin's callback rejects any other state. The accept signal lets the caller
     * fetch its own token and join the room.
     */
    public void acceptCall() {
        if (state != State.INCOMING) return;
        stopRinging();
        handler.removeCallbacks(incomingTimeoutTask);
        this.callStartTime = System.currentTimeMillis();
        state = State.IN_CALL;
        String uid = peerUid;
        if (uid != null) {
            RtcModel.getInstance().accept(uid, emptyCallback());
        }
        fetchTokenAndJoin();
    }

    /**
     * peerUid is captured first because endCall clears it. The null reason makes saveCallRecord
     * write rejected_incoming.
     */
    public void rejectIncoming() {
        if (state != State.INCOMING) return;
        stopRinging();
        handler.removeCallbacks(incomingTimeoutTask);
        String uid = peerUid;
        endCall(null);
        if (uid != null) {
            RtcModel.getInstance().reject(uid, emptyCallback());
        }
    }

    public void cancelNotification() {
        try {
            Context context = this.context;
            if (context == null) {
                return;
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(NOTIF_ID_INCOMING_CALL);
            }
        } catch (@NonNull Exception ignore) {
            //
        }
    }

    /**
     * Chooses the peer signal from the current state: IN_CALL sends hangup, DIALING sends cancel,
     * and INCOMING delegates to rejectIncoming. In IDLE it does nothing. The null reason records
     * the call as ended or as cancelled_outgoing.
     */
    public void hangUp() {
        State current = state;
        if (current == State.IN_CALL) {
            String uid = peerUid;
            endCall(null);
            if (uid != null) {
                RtcModel.getInstance().hangup(uid, emptyCallback());
            }
        } else if (current == State.DIALING) {
            String uid = peerUid;
            endCall(null);
            if (uid != null) {
                RtcModel.getInstance().cancel(uid, emptyCallback());
            }
        } else if (current == State.INCOMING) {
            rejectIncoming();
        }
    }

    /**
     * Reads from_uid, room and ts (in seconds) from the payload. Signals with no sender, or sent
     * by this account, are dropped before any state check.
     */
    public void onSignal(@Nullable String action, @Nullable JSONObject payload) {
        if (payload == null || TextUtils.isEmpty(action)) return;
        String fromUid = payload.optString("from_uid");
        String msgRoomId = payload.optString("room");
        long ts = payload.optLong("ts", 0L);
        // 过滤自己发的信令
        if (TextUtils.isEmpty(fromUid) || TextUtils.equals(fromUid, AccountManager.getInstance().getUid())) {
            return;
        }
        switch (action) {
            case "tsdd_rtc_invite": {
                // 超过 60 秒的邀请视为过期，直接忽略
                if (ts > 0 && (System.currentTimeMillis() / 1000) - ts > 60) {
                    return;
                }
                // Busy: the new caller is rejected automatically and the current call is left
                // untouched.
                if (state != State.IDLE) {
                    RtcModel.getInstance().reject(fromUid, emptyCallback());
                    return;
                }
                peerUid = fromUid;
                callType = payload.optInt("call_type", 0);
                roomId = msgRoomId;
                state = State.INCOMING;
                fromPeer = true;
                startIncomingRinging();
                openCallActivity(MODE_INCOMING);
                showIncomingNotification();
                handler.postDelayed(incomingTimeoutTask, INCOMING_TIMEOUT_MS);
                break;
            }
            case "tsdd_rtc_accept": {
                // Acts only on the caller side while DIALING, and only when the room matches the
                // one built in startCall. An accept for any other room is ignored.
                if (state == State.DIALING && TextUtils.equals(msgRoomId, roomId)) {
                    handler.removeCallbacks(dialTimeoutTask);
                    stopRingback();
                    this.callStartTime = System.currentTimeMillis();
                    state = State.IN_CALL;
                    RtcCallListener ref = getListener();
                    if (ref != null) ref.onAccepted();
                    fetchTokenAndJoin();
                }
                break;
            }
            // Each ending signal acts only in its matching state, so a late signal from an earlier
            // phase of the call does nothing.
            case "tsdd_rtc_reject": {
                if (state == State.DIALING) {
                    endCall("对方已拒绝");
                }
                break;
            }
            case "tsdd_rtc_cancel": {
                if (state == State.INCOMING) {
                    endCall("对方已取消");
                }
                break;
            }
            case "tsdd_rtc_hangup": {
                if (state == State.IN_CALL) {
                    endCall("对方已挂断");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Changes only an existing room and leaves the stored cameraEnabled switch unchanged, so
     * fetchTokenAndJoin does not reapply it.
     */
    public void enableCamera(boolean enabled) {
        RtcRoomController controller = roomController;
        if (controller != null) {
            controller.setCameraEnabled(enabled);
        }
    }

    @Nullable
    public LocalVideoTrack getVideoTrack() {
        if (roomController == null) return null;
        return roomController.findLocalCameraTrack();
    }

    public void flipCamera() {
        RtcRoomController controller = roomController;
        if (controller != null) controller.switchCamera();
    }

    /**
     * The controller created here is the one fetchTokenAndJoin later connects, so the preview
     * camera carries into the call.
     */
    public void startPreview() {
        if (context == null) return;
        if (roomController == null) {
            roomController = new RtcRoomController(context);
            roomController.setListener(this);
        }
        roomController.prepareLocalPreview();
    }

    public void rebuildPreview() {
        if (roomController != null) {
            roomController.rebuildLocalPreview();
        }
    }

    public int getCallType() {
        return callType;
    }

    @Nullable
    public String getPeerUid() {
        return peerUid;
    }

    public State getCurrentState() {
        return state;
    }

    /**
     * Returns at once when already IDLE, so repeated calls do nothing. Fields are captured before
     * they are reset because saveCallRecord needs them. Example: accepted 125,400 ms earlier gives
     * a duration of 125 s. The state becomes IDLE before releaseRoom, so room callbacks that
     * arrive later fail their IN_CALL checks.
     */
    public synchronized void endCall(@Nullable String reason) {
        State prevState = state;
        if (prevState == State.IDLE) return;
        final String capturedPeer = peerUid;
        final int capturedType = callType;
        final boolean capturedFromPeer = fromPeer;
        long duration = 0L;
        if (prevState == State.IN_CALL && callStartTime > 0) {
            duration = Math.max(0L, (System.currentTimeMillis() - callStartTime) / 1000);
        }
        callStartTime = 0L;
        cancelNotification();
        handler.removeCallbacks(dialTimeoutTask);
        handler.removeCallbacks(incomingTimeoutTask);
        stopRinging();
        stopRingback();
        state = State.IDLE;
        releaseRoom();
        peerUid = null;
        roomId = null;
        callType = 0;
        fromPeer = false;
        muted = false;
        cameraEnabled = true;
        // The record is queued before the UI hears of the end. An empty reason reaches the
        // listener as null.
        saveCallRecord(prevState, capturedPeer, capturedType, reason, duration, capturedFromPeer);

        // 回调 UI
        RtcCallListener ref = getListener();
        if (ref != null && !TextUtils.isEmpty(reason)) {
            ref.onCallEnded(reason);
        } else if (ref != null) {
            ref.onCallEnded(null);
        }

    }

    /**
     * 按结束前的状态与原因，在本地会话中写入一条通话记录消息。
     */
    private void saveCallRecord(State prevState, @Nullable String uid, int type, @Nullable String reason,
                                long duration, boolean fromPeer) {
        // Maps the state before the end and the reason to a result. In DIALING, the dial-timeout
        // reason gives missed_outgoing, the reject-signal reason gives rejected_outgoing and no
        // reason gives cancelled_outgoing. In INCOMING, the incoming-timeout reason gives
        // missed_incoming, the cancel-signal reason gives cancelled_incoming and no reason gives
        // rejected_incoming. Any other reason writes nothing, and so does an IN_CALL that lasted
        // under 1 s.
        if (prevState == State.IDLE || TextUtils.isEmpty(uid)) return;
        String result;
        if (prevState == State.DIALING) {
            if ("对方无应答".equals(reason)) {
                result = "missed_outgoing";
            } else if ("对方已拒绝".equals(reason)) {
                result = "rejected_outgoing";
            } else if (TextUtils.isEmpty(reason)) {
                result = "cancelled_outgoing";
            } else {
                return;
            }
        } else if (prevState == State.INCOMING) {
            if ("未接听".equals(reason)) {
                result = "missed_incoming";
            } else if ("对方已取消".equals(reason)) {
                result = "cancelled_incoming";
            } else if (TextUtils.isEmpty(reason)) {
                result = "rejected_incoming";
            } else {
                return;
            }
        } else {
            if (prevState != State.IN_CALL || duration <= 0L) return;
            result = "ended";
        }
        // Runs on the main thread after endCall returns, using only the captured values.
        // Exceptions are swallowed so a failed insert cannot affect the end of the call.
        handler.post(() -> {
            try {
                WKCallRecordContent content = new WKCallRecordContent(result, type, duration);
                JSONObject json = new JSONObject();
                // The same 21 is written to the JSON and to msg.type; keep the two equal.
                json.put("type", 21);
                json.put("content", content.encodeMsg());
                WKMsg msg = new WKMsg();
                msg.channelID = uid;
                msg.channelType = 1;
                // The sender is the peer for incoming calls and this account for outgoing ones, so
                // the record appears on the side of whoever started the call.
                msg.fromUID = fromPeer ? uid : AccountManager.getInstance().getUid();
                msg.baseContentMsgModel = content;
                msg.content = json.toString();
                msg.type = 21;
                msg.timestamp = System.currentTimeMillis() / 1000L;
                msg.orderSeq = WKIM.getInstance().getMsgManager().getMessageOrderSeq(0L, uid, (byte) 1);
                int maxSeq = WKIM.getInstance().getMsgManager().getMaxMessageSeqWithChannel(uid, (byte) 1);
                // messageSeq is set only when the channel already has a positive max sequence;
                // otherwise it keeps its default.
                if (maxSeq > 0) {
                    msg.messageSeq = maxSeq;
                }
                msg.status = 1;
                WKIM.getInstance().getMsgManager().saveAndUpdateConversationMsg(msg, false);
            } catch (@NonNull Exception ignore) {
                //
            }
        });
    }

    /**
     * Fires 30 s after startCall. The state check covers an accept or end that won the race. The
     * cancel is sent after endCall, using the uid captured beforehand.
     */
    private void onDialTimeout() {
        if (state != State.DIALING) return;
        String uid = peerUid;
        endCall("对方无应答");
        if (uid != null) {
            RtcModel.getInstance().cancel(uid, emptyCallback());
        }
    }

    /**
     * Fires 45 s after an invite and tells the caller the call was rejected.
     */
    private void onIncomingTimeout() {
        if (state != State.INCOMING) return;
        String uid = peerUid;
        endCall("未接听");
        if (uid != null) {
            RtcModel.getInstance().reject(uid, emptyCallback());
        }
    }

    /**
     * Both sides reach this method only after setting IN_CALL. A missing peer or context ends the
     * call at once.
     */
    private void fetchTokenAndJoin() {
        final String uid = peerUid;
        if (uid == null || this.context == null) {
            endCall("通话参数缺失");
            return;
        }
        RtcModel.getInstance().token(uid, new ApiCallback<RtcToken>() {
            @Override
            public void onSuccess(RtcToken result) {
                // 回调返回时通话可能已结束：先校验状态再进 Room
                if (state != State.IN_CALL || result == null || TextUtils.isEmpty(result.token)) {
                    endCall("获取通话凭证失败");
                    return;
                }
                // From here on, the room name comes from the token response rather than from the
                // value built or received earlier.
                roomId = result.room;

                if (roomController == null) {
                    roomController = new RtcRoomController(context);
                    roomController.setListener(RtcSignalManager.this);
                }
                // Only switches turned off while dialing: connect turns on the rest itself.
                if (muted) roomController.setMuted(true);
                if (!cameraEnabled) roomController.setCameraEnabled(false);
                // The last argument asks for video only for video calls.
                roomController.connect(result.url, result.token, callType == CALL_TYPE_VIDEO);
            }

            @Override
            public void onFail(int code, String msg) {
                endCall("获取通话凭证失败");
            }
        });
    }

    /**
     * Disconnect errors are ignored. The controller is dropped so the next preview or call creates
     * a new one.
     */
    private void releaseRoom() {
        if (roomController != null) {
            try {
                roomController.disconnect();
            } catch (@NonNull Exception ignore) {
                //
            }
            roomController = null;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing CallActivity in its
     * task.
     */
    private void openCallActivity(int mode) {
        if (this.context == null) return;
        Intent intent = new Intent(this.context, CallActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("peer_uid", peerUid);
        intent.putExtra("call_type", callType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
    }

    @Nullable
    private RtcCallListener getListener() {
        return listener == null ? null : listener.get();
    }

    /**
     * Used for signals sent without waiting: both the result and any failure are ignored.
     */
    @NonNull
    private ApiCallback emptyCallback() {
        return new ApiCallback() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFail(int code, String msg) {
            }

        };
    }

    /**
     * 启动来电铃声与震动。
     */
    private void startIncomingRinging() {
        // Stops any earlier ringtone or vibration first so the two cannot overlap.
        stopRinging();
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(this.context, uri);
        } catch (@NonNull Exception ignore) {
        }
        try {
            vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Starts at once, vibrates for 1 s and pauses for 1 s; repeat index 0 loops this
                // until stopRinging cancels it.
                long[] pattern = new long[]{0, 1000, 1000};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
                } else {
                    vibrator.vibrate(pattern, 0);
                }
            }
        } catch (@NonNull Exception ignore) {
            //
        }
        // Posted without a delay, so the first ring plays immediately.
        handler.post(ringtoneRepeatTask);
    }

    private void playRingtone() {
        try {
            if (ringtone != null && !ringtone.isPlaying()) {
                ringtone.play();
            }
        } catch (@NonNull Exception ignore) {
            //
        }
    }

    /**
     * The channel's own sound and vibration are turned off because startIncomingRinging handles
     * both. The full-screen intent opens CallActivity in incoming mode. Request code 0 with
     * FLAG_UPDATE_CURRENT makes a newer notification replace the extras of an older one.
     */
    private void showIncomingNotification() {
        try {
            Context sys = this.context;
            if (sys == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) sys.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null && notificationManager.getNotificationChannel(INCOMING_NOTIF_CHANNEL_ID) == null) {
                    NotificationChannel channel = new NotificationChannel(
                            INCOMING_NOTIF_CHANNEL_ID,
                            "来电",
                            NotificationManager.IMPORTANCE_HIGH);
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(channel);
                }
            }

            Intent intent = new Intent(this.context, CallActivity.class);
            intent.putExtra("mode", MODE_INCOMING);
            intent.putExtra("peer_uid", peerUid);
            intent.putExtra("call_type", callType);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pi = PendingIntent.getActivity(this.context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            boolean isVideo = callType == CALL_TYPE_VIDEO;
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this.context, INCOMING_NOTIF_CHANNEL_ID)
                            .setSmallIcon(android.R.drawable.sym_call_incoming)
                            .setContentTitle(isVideo ? "视频通话" : "语音通话")
                            .setContentText("点击接听")
                            .setCategory(Notification.CATEGORY_CALL)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setFullScreenIntent(pi, true)
                            .setContentIntent(pi)
                            .setAutoCancel(true)
                            .setOngoing(true)
                            .setSound(null)
                            .setVibrate(null);
            NotificationManager notificationManager = (NotificationManager)
                    this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.notify(NOTIF_ID_INCOMING_CALL, builder.build());
            }
        } catch (@NonNull Exception ignore) {
            //
        }
    }

    /**
     * Can be called when nothing is ringing. It clears the repeat task and nulls both fields so
     * the next ringing starts clean.
     */
    private void stopRinging() {
        handler.removeCallbacks(ringtoneRepeatTask);
        try {
            if (ringtone != null && ringtone.isPlaying()) {
                ringtone.stop();
            }
        } catch (@NonNull Exception ignore) {
        }
        ringtone = null;
        try {
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (@NonNull Exception ignore) {
        }
        vibrator = null;
    }

    /**
     * Loops the ringback at volume 0.7 until stopRingback. If anything fails, mediaPlayer stays
     * null and dialing continues without sound. The descriptor is closed right after
     * setDataSource.
     */
    private void playRingback() {
        stopRingback();
        if (this.context == null) return;
        try {
            MediaPlayer player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            AssetFileDescriptor afd =
                    this.context.getResources().openRawResourceFd(RawRes.ringback);
            if (afd == null) {
                player.release();
                return;
            }
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            player.setLooping(true);
            player.setVolume(0.7f, 0.7f);
            player.prepare();
            player.start();
            mediaPlayer = player;
        } catch (@NonNull Exception ignore) {
            mediaPlayer = null;
        }

    }

    /**
     * Releases the player and nulls the field even when it was not playing.
     */
    private void stopRingback() {
        try {
            MediaPlayer player = mediaPlayer;
            if (player != null) {
                if (player.isPlaying()) player.stop();
                player.release();
            }
        } catch (@NonNull Exception ignore) {
        }
        mediaPlayer = null;
    }

    /**
     * Posting to the main handler lets this run from network callbacks. Null or empty text is
     * skipped.
     */
    private void showToastOnMain(@Nullable String text) {
        if (this.context == null || TextUtils.isEmpty(text)) return;

        handler.post(() -> showToast(text));
    }

    private void showToast(String text) {
        Toast.makeText(this.context, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Sorts the uids so both sides build the same id. Example: ("b","a") and ("a","b") both give
     * "p2p_a_b".
     */
    public static String buildChannelId(String uid1, String uid2) {
        return uid1.compareTo(uid2) <= 0 ? "p2p_" + uid1 + "_" + uid2 : "p2p_" + uid2 + "_" + uid1;
    }

    // ===== RtcRoomController.RoomListener 实现，把 Room 侧事件转发给 UI =====

    @Override
    public void onConnected() {
        // Room events reach the UI only while the call is IN_CALL, so events from a room that is
        // being torn down are dropped.
        if (state != State.IN_CALL) return;
        RtcCallListener ref = getListener();
        if (ref != null) {
            ref.onConnected();
        }
    }

    /**
     * Losing the room connection during a call ends the call with a reason, which notifies the UI.
     * No hangup signal is sent to the peer.
     */
    @Override
    public void onDisconnected() {
        if (state != State.IN_CALL) return;
        endCall("连接已断开");
    }

    @Override
    public void onVideoTrackSubscribed(@NonNull VideoTrack track) {
        if (state != State.IN_CALL) return;
        RtcCallListener ref = getListener();

        if (ref != null) {
            ref.onRemoteTrack(track);
        }
    }

    /**
     * A lost track reaches the UI as onPeerLeft, while an unsubscribe below reaches it as
     * onRemoteTrackRemoved.
     */
    @Override
    public void onVideoTrackLost() {
        if (state != State.IN_CALL) return;
        RtcCallListener ref = getListener();
        if (ref != null) {
            ref.onPeerLeft();
        }
    }

    @Override
    public void onVideoTrackUnsubscribed() {
        if (state != State.IN_CALL) return;
        RtcCallListener ref = getListener();
        if (ref != null) {
            ref.onRemoteTrackRemoved();
        }
    }

    @Override
    public void onError(@NonNull Throwable error) {
        if (state != State.IN_CALL) return;
        // 1V1 通话中把 Room 错误视作通话中断
        endCall("媒体连接失败");
    }

    /**
     * 通话状态回调，UI 层据此做视图状态切换。
     */
    public interface RtcCallListener {
        /**
         * Fired only on the caller side, when the peer's accept signal arrives; acceptCall does
         * not fire it.
         */
        void onAccepted();

        void onRemoteTrack(@NonNull VideoTrack track);

        void onRemoteTrackRemoved();

        void onConnected();

        void onPeerLeft();

        /**
         * The reason is null for local ends such as hangUp or rejectIncoming, and non-empty text
         * for ends caused by a signal, a timeout or an error.
         */
        void onCallEnded(@Nullable String reason);
    }
}
