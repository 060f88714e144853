package com.chat.uikit.rtc

import android.content.Context
import android.util.Log

import io.livekit.android.events.d_2
import io.livekit.android.room.ProtocolVersion
import io.livekit.android.room.Room
import io.livekit.android.room.participant.p
import io.livekit.android.room.participant.q_2
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoPreset169
import io.livekit.android.room.track.j_2
import io.livekit.android.room.track.k_2
import io.livekit.android.room.track.y_2

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import livekit.org.webrtc.PeerConnection

import mc.c_2
import mc.f_2

/**
 * LiveKit Room 的生命周期管理：连接 / 订阅 / 本地摄像头 / 断开。
 *
 * 所有耗时操作在内部 IO 协程中执行，listener 回调也在该协程中被调用。
 */
class RtcRoomController(
    private val appContext: Context,
) {
    interface RoomListener {
        fun onError(error: Throwable)
        fun onVideoTrackUnsubscribed()
        /** 远端视频轨道丢失 */
        fun onVideoTrackLost()
        fun onVideoTrackSubscribed(track: y_2)
        fun onConnected()
        fun onDisconnected()
    }

    var listener: RoomListener? = null

    /**
     * SupervisorJob keeps one failed child from cancelling the others. Every launch here runs on
     * Dispatchers.IO, so listener callbacks never arrive on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var room: Room? = null
    private var localVideoTrack: j_2? = null
    private var remoteVideoTrack: y_2? = null

    /** prepareLocalPreview 进行中的标志位，避免并发重复创建 track */
    @Volatile private var preparing: Boolean = false
    /** 最近一次 prepareLocalPreview 失败的原因 */
    var lastError: Throwable? = null
        private set

    /** 标记是否已断开，断开后不再回调 onConnected，也不再创建本地预览 */
    @Volatile private var disconnected: Boolean = false

    /** 当前 RTC 是否为音视频通话（true=视频，false=纯语音） */
    private var isVideo: Boolean = false

    fun connect(url: String, token: String, isVideo: Boolean) {
        this.isVideo = isVideo
        scope.launch {
            try {
                // Reuses a room that prepareLocalPreview may already have built, so preview and
                // call share one Room.
                val r = room ?: buildRoom().also { room = it }
                val options = buildConnectOptions()
                r.u0(url, token, options)

                r.H0().U0(true)

                // 纯语音通话：不开启摄像头
                if (isVideo) {
                    // Uses the isVideo parameter, not the field. An existing preview track is
                    // passed to O0 with H720 encoding; without one, R0(enabled = true) is called
                    // instead.
                    localVideoTrack?.let { track ->
                        val opts = q_2(
                            videoEncoding = VideoPreset169.H720.encoding
                        )
                        r.H0().O0(track, opts)
                    } ?: run {
                        r.H0().R0(enabled = true)
                    }
                }

                // 主动扫描一次已存在的远端视频轨道
                findRemoteVideoTrack(r)

                // 在独立协程中把 room 事件桥接到 listener
                scope.launch {
                    // Starts after the scan below has run, so tracks already present are reported
                    // by that scan and later ones by these events.
                    r.G0().a().a { event ->
                        when (event) {
                            is d_2.w -> {
                                val track = event.b()
                                if (track is y_2) {
                                    remoteVideoTrack = track
                                    listener?.onVideoTrackSubscribed(track)
                                }
                            }
                            is d_2.b0_2 -> {
                                if (event.b() is y_2) {
                                    remoteVideoTrack = null
                                    listener?.onVideoTrackUnsubscribed()
                                }
                            }
                            is d_2.j_2 -> {
                                // 远端视频轨道失效：清掉引用并通知 listener
                                remoteVideoTrack = null
                                listener?.onVideoTrackLost()
                            }
                            is d_2.e_2 -> {
                                listener?.onDisconnected()
                            }
                            is d_2.f_2 -> {
                                listener?.onError(event.a())
                            }
                            else -> Unit
                        }
                    }
                }

                // 已断开，不再回调
                if (disconnected) return@launch

                listener?.onConnected()
            } catch (e: Exception) {
                // Cancellation from disconnect ends here quietly instead of reaching onError.
                // java.util.concurrent.CancellationException is also the coroutine cancellation
                // type on the JVM.
                if (e is CancellationException) return@launch
                Log.e(RTC_TAG, "connect failed", e)
                listener?.onError(e)
            }
        }
    }

    fun disconnect() {
        // Set first, so a preview coroutine that finishes capture after this point takes its stop
        // branch, and a pending connect skips onConnected.
        disconnected = true
        val r = room
        // 把所有可能还在运行的采集 Track 全部停止：
        // 1) localVideoTrack：由 prepareLocalPreview 创建
        // 2) r.H0().r0(Source.CAMERA)：已发布的摄像头轨道
        val publishedTracks = mutableSetOf<j_2>()
        localVideoTrack?.let { publishedTracks.add(it) }
        try {
            (r?.H0()?.r0(Track.Source.CAMERA)?.h() as? j_2)?.let {
                publishedTracks.add(it)
            }
        } catch (e: Exception) {
            Log.e(RTC_TAG, "disconnect get published camera track failed", e)
        }
        localVideoTrack = null

        for (track in publishedTracks) {
            try {
                track.q()
            } catch (e: Exception) {
                Log.e(RTC_TAG, "disconnect stop local track failed", e)
            }
        }
        // 停止 scope 内仍在执行的所有协程
        scope.cancel()
        room = null
        remoteVideoTrack = null
        preparing = false
        lastError = null
        if (r != null) {
            try {
                r.v0()
            } catch (e: Exception) {
                Log.e(RTC_TAG, "disconnect failed", e)
            }
            try {
                r.i1()
            } catch (e: Exception) {
                Log.e(RTC_TAG, "release failed", e)
            }
        }
    }

    /**
     * 返回本地摄像头轨道：优先本地预览 track，否则取已发布的摄像头轨道。
     * 可能为 null。
     */
    fun findLocalCameraTrack(): j_2? {
        if (localVideoTrack != null) return localVideoTrack
        val pub = room?.H0()?.r0(Track.Source.CAMERA)
        return pub?.h() as? j_2
    }

    fun prepareLocalPreview() {
        if (disconnected) return
        // 已经准备好了就不再创建
        if (localVideoTrack != null) return
        // 已经在准备流程中，拒绝并发重复调用
        if (preparing) return
        // Set on the calling thread before launch, so a second call in the gap returns at the
        // check above.
        preparing = true
        scope.launch {
            try {
                // 再查一次，避免协程排队期间有人已经创建
                if (localVideoTrack != null) return@launch
                val r = room ?: buildRoom().also { room = it }
                // Checked again because building the room can take time, and another path may have
                // set the track meanwhile.
                if (localVideoTrack != null) return@launch
                val track = r.H0().i0(
                    options = k_2(
                        captureParams = VideoPreset169.H720.capture,
                    )
                )
                track.J()
                // Checked after the track is created and J() returns, because disconnect may have
                // run during that time.
                if (!disconnected) {
                    localVideoTrack = track
                    Log.i(RTC_TAG, "prepareLocalPreview ok, track=$track")
                } else {
                    // 用户恰好在采集中退出，立即停采避免摄像头残留。
                    try {
                        track.q()
                    } catch (e: Exception) {
                        Log.e(RTC_TAG, "prepareLocalPreview stop released track failed", e)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                lastError = e
                Log.e(RTC_TAG, "prepareLocalPreview failed", e)
            } finally {
                // Runs on every exit, including the early returns and cancellation, so a later
                // call is not blocked forever.
                preparing = false
            }
        }
    }

    /**
     * 停止旧的本地预览 track 并重新创建一次。
     */
    fun rebuildLocalPreview() {
        if (disconnected) return
        val oldTrack = localVideoTrack
        // Cleared before prepareLocalPreview, whose null check would otherwise return without
        // creating anything.
        localVideoTrack = null
        if (oldTrack != null) {
            try {
                oldTrack.q()
            } catch (e: Exception) {
                Log.e(RTC_TAG, "rebuildLocalPreview stop old track failed", e)
            }
            Log.i(RTC_TAG, "rebuildLocalPreview old track stopped, rebuilding once")
        }
        prepareLocalPreview()
    }

    fun setCameraEnabled(enabled: Boolean) {
        scope.launch {
            try {
                val r = room ?: return@launch
                val lp = r.H0() ?: return@launch
                lp.R0(enabled)
            } catch (e: Exception) {
                Log.e(RTC_TAG, "setCameraEnabled failed", e)
            }
        }
    }

    fun setMuted(muted: Boolean) {
        scope.launch {
            try {
                val r = room ?: return@launch
                val lp = r.H0() ?: return@launch
                // Inverted: muted = true passes false.
                lp.U0(!muted)
            } catch (e: Exception) {
                Log.e(RTC_TAG, "setMicrophoneEnabled failed", e)
            }
        }
    }

    fun switchCamera() {
        try {
            // Runs on the caller's thread, not in the scope, and still works after disconnect if a
            // track remains.
            findLocalCameraTrack()?.M()
        } catch (e: Exception) {
            Log.e(RTC_TAG, "switchCamera failed", e)
        }
    }

    private fun buildRoom(): Room {
        // Despite its name, this holds the whole H720 preset, so capture size and publish encoding
        // come from the same preset.
        val width = VideoPreset169.H720
        val videoOpts = k_2(captureParams = width.capture)
        val hints = p(
            videoEncoding = width.encoding,
            simulcast = true
        )
        return mc.d_2.b(
            context = appContext,
            options = f_2(
                adaptiveStream = true,
                videoTrackCaptureDefaults = videoOpts,
                videoTrackPublishOptions = hints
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
    private fun buildConnectOptions(): c_2 {
        // The ICE server list is empty here. RELAY allows only TURN relay candidates, so host and
        // server-reflexive candidates are never used.
        val rtcConfig = PeerConnection.RTCConfiguration(emptyList()).apply {
            iceTransportsType = PeerConnection.IceTransportsType.RELAY
            sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
            continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        }
        return c_2(
            rtcConfig = rtcConfig,
            protocolVersion = ProtocolVersion.v12
        )
    }

    /**
     * 遍历房间内所有远端 Participant 的轨道，
     * 找到第一个远端视频轨道后记录并回调。
     */
    private fun findRemoteVideoTrack(r: Room) {
        for (participant in r.R0().values) {
            for ((_, track) in participant.t()) {
                // Only the first video track found is reported; any others arrive through the
                // event bridge.
                if (track is y_2) {
                    remoteVideoTrack = track
                    listener?.onVideoTrackSubscribed(track)
                    return
                }
            }
        }
    }
}
