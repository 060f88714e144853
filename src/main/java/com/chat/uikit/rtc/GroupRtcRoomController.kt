package com.chat.uikit.rtc

import android.content.Context
import android.util.Log

import io.livekit.android.events.d_2
import io.livekit.android.room.ProtocolVersion
import io.livekit.android.room.Room
import io.livekit.android.room.participant.RemoteParticipant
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
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import livekit.org.webrtc.PeerConnection

import mc.c_2
import mc.f_2

/**
 * Keeps one room, an optional local preview track and the remote video track per participant,
 * reporting changes through Listener.
 */
class GroupRtcRoomController(appContext: Context) {
    interface Listener {
        fun onConnected()
        fun onDisconnected()
        fun onParticipantJoined(identity: String)
        fun onParticipantLeft(identity: String)
        fun onTrackAdded(identity: String, track: y_2)
        fun onTrackRemoved(identity: String)
        fun onError(error: Throwable)
    }

    private val context = appContext
    /**
     * SupervisorJob keeps one failed launch from cancelling the rest; Main keeps all state changes
     * on one thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var room: Room? = null
    private var listener: Listener? = null
    private var localVideoTrack: j_2? = null
    /**
     * One video track per identity; a later track replaces the earlier one. Participants without
     * an identity share a single key.
     */
    private val remoteVideoTracks = linkedMapOf<String, y_2>()

    @Volatile
    private var preparing = false
    @Volatile
    private var disconnecting = false
    private var lastError: Throwable? = null
    private var isVideo: Boolean = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun getListener(): Listener? = listener

    fun getLastError(): Throwable? = lastError

    private fun createRoom(): Room {
        return mc.d_2.b(
            context = context,
            roomOptions = f_2(
                adaptiveStream = true,
                videoTrackCaptureDefaults = k_2(
                    cameraCaptureOptions = VideoPreset169.H720.capture
                ),
                videoTrackPublishDefaults = p(VideoPreset169.H720.encoding, true)
            )
        )
    }

    private fun buildConnectOptions(): c_2 {
        return c_2(
            // Relay-only ICE with continual candidate gathering.
            rtcConfig = PeerConnection.RTCConfiguration(emptyList()).apply {
                iceTransportsType = PeerConnection.IceTransportsType.RELAY
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            },
            protocolVersion = ProtocolVersion.v12
        )
    }

    fun connect(url: String, token: String, isVideo: Boolean) {
        this.isVideo = isVideo
        scope.launch {
            try {
                // Reuses a room already created by prepareLocalPreview, so the prepared preview
                // track is published on the same room.
                val currentRoom = room ?: createRoom().also { room = it }
                currentRoom.u0(
                    url,
                    token,
                    buildConnectOptions()
                )

                currentRoom.H0().U0(true)
                if (isVideo) {
                    // Publish the prepared preview track if there is one, otherwise let the SDK open the camera.
                    localVideoTrack?.let { track ->
                        currentRoom.H0().O0(
                            track = track,
                            options = q_2(
                                videoEncoding = VideoPreset169.H720.encoding
                            )
                        )
                    } ?: currentRoom.H0().R0(true)
                }

                // Participants already present are reported here because the event collector only
                // starts afterwards.
                currentRoom.R0().values.forEach { participant ->
                    onParticipantConnected(participant)
                }

                // Separate coroutine because collect suspends until the scope is cancelled;
                // onConnected would never run otherwise.
                scope.launch {
                    RoomEventCollector(currentRoom, this@GroupRtcRoomController).collect()
                }
                listener?.onConnected()
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "connect failed", e)
                listener?.onError(e)
            }
        }
    }

    fun setMuted(muted: Boolean) {
        scope.launch {
            try {
                room?.H0()?.U0(!muted)
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "setMicrophoneEnabled failed", e)
            }
        }
    }

    fun setCameraEnabled(enabled: Boolean) {
        scope.launch {
            try {
                room?.H0()?.R0(enabled)
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "setCameraEnabled failed", e)
            }
        }
    }

    fun switchCamera() {
        try {
            findLocalVideoTrack()?.M()
        } catch (e: Exception) {
            Log.e("GroupRtcRoom", "switchCamera failed", e)
        }
    }

    /**
     * Set before anything else so a preview still being created in prepareLocalPreview stops its
     * own track instead of storing it. The flag is never cleared, so after disconnect this
     * controller never prepares a preview again.
     */
    fun disconnect() {
        disconnecting = true
        val currentRoom = room
        // Both the preview track and the published camera track must be stopped.
        val localTracks = linkedSetOf<j_2>().apply {
            localVideoTrack?.let { add(it) }
            try {
                val publishedTrack = currentRoom?.H0()
                    ?.r0(Track.Source.CAMERA)
                    ?.h()
                if (publishedTrack is j_2) {
                    add(publishedTrack)
                }
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "disconnect get published camera track failed", e)
            }
        }
        localVideoTrack = null

        localTracks.forEach { track ->
            try {
                track.q()
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "disconnect stop local track failed", e)
            }
        }
        // Cancelling ends the event collector, so no listener callbacks arrive for the room being
        // torn down, and any preview coroutine gets a CancellationException.
        scope.cancel()
        room = null
        remoteVideoTracks.clear()
        preparing = false
        lastError = null

        // Each step has its own try so i1 still runs when v0 throws.
        currentRoom?.let {
            try {
                it.v0()
            } catch (error: Exception) {
                Log.e("GroupRtcRoom", "disconnect failed", error)
            }
            try {
                it.i1()
            } catch (error: Exception) {
                Log.e("GroupRtcRoom", "release failed", error)
            }
        }
    }

    fun findLocalVideoTrack(): j_2? {
        localVideoTrack?.let { return it }
        val publication = room?.H0()?.r0(Track.Source.CAMERA)
        val track = publication?.h()
        return track as? j_2
    }

    fun prepareLocalPreview() {
        if (disconnecting || localVideoTrack != null || preparing) return
        // Set before launching so repeated calls made before the coroutine runs do not start a
        // second preparation.
        preparing = true
        scope.launch {
            try {
                if (localVideoTrack != null) return@launch
                val currentRoom = room ?: createRoom().also { room = it }
                // Checked again because the state can change between the call and the coroutine
                // running.
                if (localVideoTrack != null) return@launch
                val createdTrack = currentRoom.H0().i0(
                    captureOptions = k_2(
                        cameraCaptureOptions = VideoPreset169.H720.capture
                    )
                )
                createdTrack.J()
                if (disconnecting) {
                    // Disconnected while the track was being created: release it.
                    try {
                        createdTrack.q()
                    } catch (e: Exception) {
                        Log.e("GroupRtcRoom", "prepareLocalPreview stop released track failed", e)
                    }
                } else {
                    localVideoTrack = createdTrack
                    Log.i("GroupRtcRoom", "prepareLocalPreview ok, track=$createdTrack")
                }
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (error: Exception) {
                lastError = error
                Log.e("GroupRtcRoom", "prepareLocalPreview failed", error)
            } finally {
                preparing = false
            }
        }
    }

    fun rebuildLocalPreview() {
        if (disconnecting) return
        val oldTrack = localVideoTrack
        // Cleared before the old track is stopped so the guard in prepareLocalPreview lets a new
        // track be created. If a preparation is already running, no new one starts.
        localVideoTrack = null
        oldTrack?.let { track ->
            try {
                track.q()
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "rebuildLocalPreview stop old track failed", e)
            }
            Log.i("GroupRtcRoom", "rebuildLocalPreview old track stopped, rebuilding once")
        }
        prepareLocalPreview()
    }

    private fun onParticipantConnected(participant: RemoteParticipant) {
        val identity = getParticipantIdentity(participant)
        listener?.onParticipantJoined(identity)
        registerRemoteVideoTrack(participant)
    }

    private fun registerRemoteVideoTrack(participant: RemoteParticipant) {
        // Only the first video track of a participant is registered.
        participant.t().firstNotNullOfOrNull { (_, track) -> track as? y_2 }?.let { videoTrack ->
            remoteVideoTracks[getParticipantIdentity(participant)] = videoTrack
            listener?.onTrackAdded(getParticipantIdentity(participant), videoTrack)
        }
    }

    private fun getParticipantIdentity(participant: RemoteParticipant): String {
        return participant.k().orEmpty()
    }

    private class RoomEventCollector(
        private val room: Room,
        private val controller: GroupRtcRoomController
    ) {
        suspend fun collect() {
            room.G0().a().collect(RoomEventSink(controller))
        }

        private class RoomEventSink(
            private val controller: GroupRtcRoomController
        ) : FlowCollector<d_2> {
            override suspend fun emit(value: d_2) {
                when (value) {
                    is d_2.i_2 -> {
                        controller.listener?.onParticipantJoined(controller.getParticipantIdentity(value.a()))
                        controller.registerRemoteVideoTrack(value.a())
                    }
                    is d_2.j_2 -> {
                        val identity = controller.getParticipantIdentity(value.a())
                        controller.remoteVideoTracks.remove(identity)
                        controller.listener?.onTrackRemoved(identity)
                        controller.listener?.onParticipantLeft(identity)
                    }
                    is d_2.w -> {
                        val track = value.b() as? y_2
                        if (track != null) {
                            val identity = controller.getParticipantIdentity(value.a())
                            controller.remoteVideoTracks[identity] = track
                            controller.listener?.onTrackAdded(identity, track)
                        }
                    }
                    is d_2.b0_2 -> {
                        // Only video tracks are tracked, so other removals are ignored.
                        if (value.b() is y_2) {
                            val identity = controller.getParticipantIdentity(value.a())
                            controller.remoteVideoTracks.remove(identity)
                            controller.listener?.onTrackRemoved(identity)
                        }
                    }
                    is d_2.e_2 -> controller.listener?.onDisconnected()
                    is d_2.f_2 -> controller.listener?.onError(value.a())
                    else -> Unit
                }
            }
        }
    }
}
