/*
 * Manages one LiveKit room for a call, covering the shared Room, the local camera preview, the
 * microphone and camera switches, and the remote video track. connect and prepareLocalPreview each
 * run on an internal IO coroutine scope and build the Room lazily under the controller's lock, so
 * a preview started before the call reuses the same Room. Mute and camera choices are stored in
 * fields and also applied to the live room, so choices made before connect still take effect when
 * it connects. Room events are forwarded to a single RoomListener from those coroutines.
 * disconnect stops every local capture track, cancels the scope and releases the Room, and
 * afterwards the controller stays inert.
 */
package com.chat.uikit.rtc

import android.content.Context
import android.util.Log

import io.livekit.android.ConnectOptions
import io.livekit.android.LiveKit
import io.livekit.android.RoomOptions
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.ProtocolVersion
import io.livekit.android.room.Room
import io.livekit.android.room.participant.VideoTrackPublishDefaults
import io.livekit.android.room.participant.VideoTrackPublishOptions
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoPreset169
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.LocalVideoTrackOptions
import io.livekit.android.room.track.VideoTrack

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import livekit.org.webrtc.PeerConnection

/**
 * Log tag shared by every log call in this class.
 */
private const val RTC_TAG = "RtcRoom"

/**
 * LiveKit Room 的生命周期管理：连接 / 订阅 / 本地摄像头 / 断开。
 *
 * 所有耗时操作在内部 IO 协程中执行，listener 回调也在该协程中被调用。
 */
class RtcRoomController(
    private val appContext: Context,
) {
    /**
     * Callbacks run on the controller's IO coroutines. The event collector and the initial scan in
     * connect produce the track callbacks, and a connect failure arrives through onError.
     */
    interface RoomListener {
        fun onError(error: Throwable)
        fun onVideoTrackUnsubscribed()
        /** 远端视频轨道丢失 */
        fun onVideoTrackLost()
        fun onVideoTrackSubscribed(track: VideoTrack)
        fun onConnected()
        fun onDisconnected()
    }

    /**
     * Read at each callback, so a replacement listener receives only the events that follow.
     */
    var listener: RoomListener? = null

    /**
     * SupervisorJob keeps one failed child from cancelling its siblings. disconnect cancels the
     * whole scope, so later launches never run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Created by whichever of connect or prepareLocalPreview runs first, and set back to null only
     * by disconnect.
     */
    private var room: Room? = null
    /**
     * Set only when prepareLocalPreview succeeds. rebuildLocalPreview and disconnect clear it.
     */
    private var localVideoTrack: LocalVideoTrack? = null
    private var remoteVideoTrack: VideoTrack? = null

    /** prepareLocalPreview 进行中的标志位，避免并发重复创建 track */
    @Volatile private var preparing: Boolean = false
    /** 最近一次 prepareLocalPreview 失败的原因 */
    var lastError: Throwable? = null
        /**
         * Only prepareLocalPreview's catch sets this value, and disconnect clears it.
         */
        private set

    /** 标记是否已断开，断开后不再回调 onConnected，也不再创建本地预览 */
    @Volatile private var disconnected: Boolean = false

    /** 当前 RTC 是否为音视频通话（true=视频，false=纯语音） */
    private var isVideo: Boolean = false

    /** Microphone and camera as last switched (also before connecting, which applies them). */
    @Volatile private var muted = false
    @Volatile private var cameraEnabled = true

    /**
     * Returns at once. The connection, publishing and event bridging all happen on the scope, and
     * failures go to listener.onError, not to the caller.
     */
    fun connect(url: String, token: String, isVideo: Boolean) {
        this.isVideo = isVideo
        scope.launch {
            try {
                // Reuses a room that prepareLocalPreview may already have built, so preview and
                // call share one Room. Built under the lock, so the two coroutines running at once
                // cannot each build one.
                val r = synchronized(this@RtcRoomController) { room ?: buildRoom().also { room = it } }
                val options = buildConnectOptions()
                r.connect(url, token, options)

                // Applies a mute chosen before connecting. For example, setMuted(true) called
                // earlier leaves the microphone disabled here.
                r.localParticipant.setMicrophoneEnabled(!muted)

                // 纯语音通话：不开启摄像头
                if (isVideo && cameraEnabled) {
                    // Uses the isVideo parameter, not the field. An existing preview track is
                    // passed to publishVideoTrack with H720 encoding; without one,
                    // setCameraEnabled(enabled = true) is called instead.
                    localVideoTrack?.let { track ->
                        val opts = VideoTrackPublishOptions(
                            videoEncoding = VideoPreset169.H720.encoding
                        )
                        // Publishes the same track the preview already shows, so the camera is not
                        // opened a second time.
                        r.localParticipant.publishVideoTrack(track, opts)
                    } ?: run {
                        r.localParticipant.setCameraEnabled(enabled = true)
                    }
                }

                // 在独立协程中把 room 事件桥接到 listener
                scope.launch(start = CoroutineStart.UNDISPATCHED) {
                    // Collects before the scan below runs, so tracks already present are reported
                    // by that scan and later ones by these events (one published in between may
                    // be reported by both).
                    r.events.events.collect { event ->
                        when (event) {
                            is RoomEvent.TrackSubscribed -> {
                                // Only video tracks are tracked. Audio subscriptions reach this
                                // branch but are ignored.
                                val track = event.track
                                if (track is VideoTrack) {
                                    remoteVideoTrack = track
                                    listener?.onVideoTrackSubscribed(track)
                                }
                            }
                            is RoomEvent.TrackUnsubscribed -> {
                                // Clears the reference whichever remote video track went away,
                                // even when more than one is subscribed.
                                if (event.track is VideoTrack) {
                                    remoteVideoTrack = null
                                    listener?.onVideoTrackUnsubscribed()
                                }
                            }
                            is RoomEvent.ParticipantDisconnected -> {
                                // 远端视频轨道失效：清掉引用并通知 listener
                                remoteVideoTrack = null
                                // Fires for any participant that leaves, whether or not it had
                                // video.
                                listener?.onVideoTrackLost()
                            }
                            is RoomEvent.Disconnected -> {
                                listener?.onDisconnected()
                            }
                            is RoomEvent.FailedToConnect -> {
                                listener?.onError(event.error)
                            }
                            else -> Unit
                        }
                    }
                }

                // 主动扫描一次已存在的远端视频轨道
                findRemoteVideoTrack(r)

                // 已断开，不再回调
                if (disconnected) return@launch

                // Sent only after connecting, publishing and the initial scan have finished.
                listener?.onConnected()
            } catch (e: Exception) {
                // A scope.cancel() from disconnect lands here and ends the coroutine quietly,
                // without onError.
                if (e is CancellationException) return@launch
                Log.e(RTC_TAG, "connect failed", e)
                listener?.onError(e)
            }
        }
    }

    /**
     * Runs on the caller's thread. It sets the flag first so any in-flight coroutine that checks
     * it stops reporting or keeping tracks.
     */
    fun disconnect() {
        disconnected = true
        val r = room
        // 把所有可能还在运行的采集 Track 全部停止：
        // 1) localVideoTrack：由 prepareLocalPreview 创建
        // 2) r.localParticipant.getTrackPublication(Source.CAMERA)：已发布的摄像头轨道
        val publishedTracks = mutableSetOf<LocalVideoTrack>()
        // The set holds each track once, so a preview track that was also published as the camera
        // track is stopped only once.
        localVideoTrack?.let { publishedTracks.add(it) }
        try {
            (r?.localParticipant?.getTrackPublication(Track.Source.CAMERA)?.track as? LocalVideoTrack)?.let {
                publishedTracks.add(it)
            }
        } catch (e: Exception) {
            Log.e(RTC_TAG, "disconnect get published camera track failed", e)
        }
        // Cleared before stopping, so findLocalCameraTrack stops returning the preview as soon as
        // the tracks are being stopped.
        localVideoTrack = null

        for (track in publishedTracks) {
            try {
                track.stop()
            } catch (e: Exception) {
                Log.e(RTC_TAG, "disconnect stop local track failed", e)
            }
        }
        // 停止 scope 内仍在执行的所有协程
        scope.cancel()
        // Cleared after cancellation, so a later setCameraEnabled or setMuted finds no room. Their
        // launches on the cancelled scope would not run anyway.
        room = null
        remoteVideoTrack = null
        preparing = false
        lastError = null
        if (r != null) {
            try {
                // The Room is disconnected before it is released. Each step's failure is logged on
                // its own, so one failing does not skip the other.
                r.disconnect()
            } catch (e: Exception) {
                Log.e(RTC_TAG, "disconnect failed", e)
            }
            try {
                r.release()
            } catch (e: Exception) {
                Log.e(RTC_TAG, "release failed", e)
            }
        }
    }

    /**
     * 返回本地摄像头轨道：优先本地预览 track，否则取已发布的摄像头轨道。
     * 可能为 null。
     */
    fun findLocalCameraTrack(): LocalVideoTrack? {
        // The preview track wins over the published one. Without a preview, the result depends on
        // a camera track having been published.
        if (localVideoTrack != null) return localVideoTrack
        val pub = room?.localParticipant?.getTrackPublication(Track.Source.CAMERA)
        return pub?.track as? LocalVideoTrack
    }

    /**
     * Fire-and-forget, with no result callback. Success shows up as findLocalCameraTrack returning
     * the track, and failure as lastError.
     */
    fun prepareLocalPreview() {
        if (disconnected) return
        // 已经准备好了就不再创建
        if (localVideoTrack != null) return
        // 已经在准备流程中，拒绝并发重复调用
        if (preparing) return
        // Set before launching, so a second call made while this one is queued returns at the
        // preparing check.
        preparing = true
        scope.launch {
            try {
                // 再查一次，避免协程排队期间有人已经创建
                if (localVideoTrack != null) return@launch
                // Same lazy build as in connect, under the same lock. The track check is repeated
                // because another coroutine may have stored a track while this one waited for the
                // lock.
                val r = synchronized(this@RtcRoomController) { room ?: buildRoom().also { room = it } }
                if (localVideoTrack != null) return@launch
                // Captures at the H720 preset, matching the capture defaults in buildRoom.
                val track = r.localParticipant.createVideoTrack(
                    options = LocalVideoTrackOptions(
                        captureParams = VideoPreset169.H720.capture,
                    )
                )
                track.startCapture()
                // Checked after the track is created and startCapture() returns, because disconnect may have
                // run during that time.
                if (!disconnected) {
                    localVideoTrack = track
                    Log.i(RTC_TAG, "prepareLocalPreview ok, track=$track")
                } else {
                    // 用户恰好在采集中退出，立即停采避免摄像头残留。
                    try {
                        track.stop()
                    } catch (e: Exception) {
                        Log.e(RTC_TAG, "prepareLocalPreview stop released track failed", e)
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so the coroutine ends cancelled, the finally block still clears
                // preparing, and a cancellation is not recorded as lastError.
                throw e
            } catch (e: Exception) {
                lastError = e
                Log.e(RTC_TAG, "prepareLocalPreview failed", e)
            } finally {
                // Always reset, so a failed attempt can be retried by a later call.
                preparing = false
            }
        }
    }

    /**
     * 停止旧的本地预览 track 并重新创建一次。
     */
    fun rebuildLocalPreview() {
        if (disconnected) return
        // Detached before stopping, so prepareLocalPreview's localVideoTrack check no longer sees
        // it and builds a new track.
        val oldTrack = localVideoTrack
        localVideoTrack = null
        if (oldTrack != null) {
            try {
                oldTrack.stop()
            } catch (e: Exception) {
                Log.e(RTC_TAG, "rebuildLocalPreview stop old track failed", e)
            }
            Log.i(RTC_TAG, "rebuildLocalPreview old track stopped, rebuilding once")
        }
        // If another preparation is already in progress, this call returns without building a
        // track.
        prepareLocalPreview()
    }

    fun setCameraEnabled(enabled: Boolean) {
        // Stored first, so if no room exists yet, connect reads this value when deciding whether
        // to turn on the camera.
        cameraEnabled = enabled
        scope.launch {
            try {
                // With no room yet, only the stored flag takes effect.
                val r = room ?: return@launch
                val lp = r.localParticipant ?: return@launch
                lp.setCameraEnabled(enabled)
            } catch (e: Exception) {
                Log.e(RTC_TAG, "setCameraEnabled failed", e)
            }
        }
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
        scope.launch {
            try {
                val r = room ?: return@launch
                val lp = r.localParticipant ?: return@launch
                // The flag is inverted because the library call takes an enabled state, not a
                // muted one.
                lp.setMicrophoneEnabled(!muted)
            } catch (e: Exception) {
                Log.e(RTC_TAG, "setMicrophoneEnabled failed", e)
            }
        }
    }

    fun switchCamera() {
        try {
            // Runs on the caller's thread, not the scope, and acts on whichever track
            // findLocalCameraTrack returns. Nothing happens when there is none.
            findLocalCameraTrack()?.switchCamera()
        } catch (e: Exception) {
            Log.e(RTC_TAG, "switchCamera failed", e)
        }
    }

    /**
     * Every Room gets H720 capture and encoding defaults with simulcast, plus adaptive streaming
     * for received video.
     */
    private fun buildRoom(): Room {
        val preset = VideoPreset169.H720
        val videoOpts = LocalVideoTrackOptions(captureParams = preset.capture)
        val hints = VideoTrackPublishDefaults(
            videoEncoding = preset.encoding,
            simulcast = true
        )
        return LiveKit.create(
            appContext = appContext,
            options = RoomOptions(
                adaptiveStream = true,
                videoTrackCaptureDefaults = videoOpts,
                videoTrackPublishDefaults = hints
            )
        )
    }

    /**
     * 连接参数：
     * - ICE 仅使用 RELAY（TURN 中继）
     * - SDP 语义：UNIFIED_PLAN
     * - 持续收集 ICE 候选
     * - 协议版本 v12
     */
    private fun buildConnectOptions(): ConnectOptions {
        // Starts from an empty ICE server list. With RELAY, only relayed candidates are used, so
        // direct peer-to-peer paths are never tried.
        val rtcConfig = PeerConnection.RTCConfiguration(emptyList()).apply {
            iceTransportsType = PeerConnection.IceTransportsType.RELAY
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        }
        return ConnectOptions(
            rtcConfig = rtcConfig,
            protocolVersion = ProtocolVersion.v12
        )
    }

    /**
     * 遍历房间内所有远端 Participant 的轨道，
     * 找到第一个远端视频轨道后记录并回调。
     */
    private fun findRemoteVideoTrack(r: Room) {
        // Reports only the first video track found across all remote participants, then stops. If
        // none exists, it does nothing.
        for (participant in r.remoteParticipants.values) {
            for ((_, track) in participant.videoTrackPublications) {
                if (track is VideoTrack) {
                    remoteVideoTrack = track
                    listener?.onVideoTrackSubscribed(track)
                    return
                }
            }
        }
    }
}
