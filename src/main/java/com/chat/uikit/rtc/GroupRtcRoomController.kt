/*
 * Wraps one LiveKit room for a group call and turns its events into calls on a single Listener.
 * connect, setMuted, setCameraEnabled and prepareLocalPreview each launch work on a main-thread
 * scope and share one lazily created room, so a preview made before connecting is published on
 * that same room. Mute and camera flags are stored at once, so a connect that runs later applies
 * them. Remote video tracks are kept per participant identity, filled by the initial participant
 * scan and by the event sink. disconnect stops local video, cancels the scope and tears the room
 * down. disconnecting is never reset, so after it the instance launches no further work.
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
import io.livekit.android.room.participant.RemoteParticipant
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
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import livekit.org.webrtc.PeerConnection

class GroupRtcRoomController(appContext: Context) {
    interface Listener {
        fun onConnected()
        fun onDisconnected()
        fun onParticipantJoined(identity: String)
        fun onParticipantLeft(identity: String)
        fun onTrackAdded(identity: String, track: VideoTrack)
        fun onTrackRemoved(identity: String)
        fun onError(error: Throwable)
    }

    private val context = appContext
    /**
     * SupervisorJob keeps one failed launch from cancelling the rest, and the main dispatcher puts
     * the coroutine bodies and listener callbacks on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Created by whichever of connect or prepareLocalPreview runs first, and cleared only by
     * disconnect.
     */
    private var room: Room? = null
    private var listener: Listener? = null
    /**
     * The preview track from prepareLocalPreview; connect publishes this exact object if it
     * exists.
     */
    private var localVideoTrack: LocalVideoTrack? = null
    /**
     * One entry per identity, so a second track for the same identity replaces the first.
     */
    private val remoteVideoTracks = linkedMapOf<String, VideoTrack>()

    /**
     * Blocks a second prepareLocalPreview while one is in flight; it is volatile because the first
     * check runs on the caller's thread.
     */
    @Volatile
    private var preparing = false
    @Volatile
    private var disconnecting = false
    /**
     * Set only by a failed prepareLocalPreview; connect failures go to Listener.onError instead.
     */
    private var lastError: Throwable? = null
    private var isVideo: Boolean = false
    /** Microphone and camera as last switched (also before connecting, which applies them). */
    @Volatile
    private var muted = false
    @Volatile
    private var cameraEnabled = true

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun getListener(): Listener? = listener

    fun getLastError(): Throwable? = lastError

    private fun createRoom(): Room {
        return LiveKit.create(
            appContext = context,
            options = RoomOptions(
                adaptiveStream = true,
                videoTrackCaptureDefaults = LocalVideoTrackOptions(
                    captureParams = VideoPreset169.H720.capture
                ),
                videoTrackPublishDefaults = VideoTrackPublishDefaults(VideoPreset169.H720.encoding, true)
            )
        )
    }

    /**
     * With RELAY, WebRTC gathers only TURN relay candidates, so media never flows directly between
     * peers.
     */
    private fun buildConnectOptions(): ConnectOptions {
        return ConnectOptions(
            // Relay-only ICE with continual candidate gathering.
            rtcConfig = PeerConnection.RTCConfiguration(emptyList()).apply {
                iceTransportsType = PeerConnection.IceTransportsType.RELAY
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
            },
            protocolVersion = ProtocolVersion.v12
        )
    }

    /**
     * Returns at once. Inside the coroutine the order is room connect, mic and camera, event
     * collector, existing participants, then onConnected. A throw at any step skips the later
     * ones, and onConnected is not called.
     */
    fun connect(url: String, token: String, isVideo: Boolean) {
        this.isVideo = isVideo
        scope.launch {
            try {
                // Reuses a room made by prepareLocalPreview, which the preview track depends on.
                val currentRoom = room ?: createRoom().also { room = it }
                currentRoom.connect(
                    url,
                    token,
                    buildConnectOptions()
                )

                // Picks up a setMuted call made before connecting; that call's own launch found no
                // room and did nothing.
                currentRoom.localParticipant.setMicrophoneEnabled(!muted)
                // For example, isVideo=true with cameraEnabled=false joins with audio only.
                if (isVideo && cameraEnabled) {
                    // Publish the prepared preview track if there is one, otherwise let the SDK open the camera.
                    localVideoTrack?.let { track ->
                        currentRoom.localParticipant.publishVideoTrack(
                            track = track,
                            options = VideoTrackPublishOptions(
                                videoEncoding = VideoPreset169.H720.encoding
                            )
                        )
                    } ?: currentRoom.localParticipant.setCameraEnabled(true)
                }

                // Separate coroutine because collect suspends until the scope is cancelled;
                // onConnected would never run otherwise. Started undispatched, so it collects
                // before the scan below and no change after the scan is missed.
                scope.launch(start = CoroutineStart.UNDISPATCHED) {
                    // Runs until disconnect cancels the scope.
                    RoomEventCollector(currentRoom, this@GroupRtcRoomController).collect()
                }

                // Participants already present are reported here; one that joins in between may be
                // reported by both, and keeps its one tile.
                currentRoom.remoteParticipants.values.forEach { participant ->
                    onParticipantConnected(participant)
                }
                // Reached only after the scan, so the listener sees existing participants before
                // onConnected.
                listener?.onConnected()
            } catch (cancel: CancellationException) {
                // Cancellation from disconnect is a hang-up, not a failure.
                throw cancel
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "connect failed", e)
                // room stays assigned, so a later connect reuses it.
                listener?.onError(e)
            }
        }
    }

    /**
     * The flag changes even if the SDK call later fails, in which case the failure is only logged.
     */
    fun setMuted(muted: Boolean) {
        this.muted = muted
        scope.launch {
            try {
                room?.localParticipant?.setMicrophoneEnabled(!muted)
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "setMicrophoneEnabled failed", e)
            }
        }
    }

    /**
     * Same pattern as setMuted: the flag is stored for a later connect, and the room is changed
     * only if one exists.
     */
    fun setCameraEnabled(enabled: Boolean) {
        cameraEnabled = enabled
        scope.launch {
            try {
                room?.localParticipant?.setCameraEnabled(enabled)
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "setCameraEnabled failed", e)
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread, and does nothing when there is neither a preview
     * nor a published camera track.
     */
    fun switchCamera() {
        try {
            findLocalVideoTrack()?.switchCamera()
        } catch (e: Exception) {
            Log.e("GroupRtcRoom", "switchCamera failed", e)
        }
    }

    /**
     * disconnecting is set first, so a prepareLocalPreview still creating its track stops it
     * instead of keeping it. The set removes duplicates, because connect may have published the
     * preview track itself.
     */
    fun disconnect() {
        disconnecting = true
        val currentRoom = room
        // Both the preview track and the published camera track must be stopped.
        val localTracks = linkedSetOf<LocalVideoTrack>().apply {
            localVideoTrack?.let { add(it) }
            try {
                val publishedTrack = currentRoom?.localParticipant
                    ?.getTrackPublication(Track.Source.CAMERA)
                    ?.track
                if (publishedTrack is LocalVideoTrack) {
                    add(publishedTrack)
                }
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "disconnect get published camera track failed", e)
            }
        }
        localVideoTrack = null

        localTracks.forEach { track ->
            try {
                track.stop()
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "disconnect stop local track failed", e)
            }
        }
        // Ends the event collector and any pending setMuted, setCameraEnabled or prepare launches
        // before the room is torn down.
        scope.cancel()
        room = null
        remoteVideoTracks.clear()
        preparing = false
        lastError = null

        // Each step has its own try so release still runs when disconnect throws.
        currentRoom?.let {
            try {
                it.disconnect()
            } catch (error: Exception) {
                Log.e("GroupRtcRoom", "disconnect failed", error)
            }
            try {
                it.release()
            } catch (error: Exception) {
                Log.e("GroupRtcRoom", "release failed", error)
            }
        }
    }

    /**
     * Prefers the preview track; otherwise returns the camera publication's track only if it is a
     * LocalVideoTrack.
     */
    fun findLocalVideoTrack(): LocalVideoTrack? {
        localVideoTrack?.let { return it }
        val publication = room?.localParticipant?.getTrackPublication(Track.Source.CAMERA)
        val track = publication?.track
        return track as? LocalVideoTrack
    }

    /**
     * For example, two quick calls: the first sets preparing, and the second returns here.
     */
    fun prepareLocalPreview() {
        if (disconnecting || localVideoTrack != null || preparing) return
        preparing = true
        scope.launch {
            try {
                // Rechecked because the coroutine runs later on the main thread than the guard
                // above.
                if (localVideoTrack != null) return@launch
                val currentRoom = room ?: createRoom().also { room = it }
                if (localVideoTrack != null) return@launch
                val createdTrack = currentRoom.localParticipant.createVideoTrack(
                    options = LocalVideoTrackOptions(
                        captureParams = VideoPreset169.H720.capture
                    )
                )
                // Capture starts before the disconnecting check, so a track created during
                // disconnect is stopped rather than leaked.
                createdTrack.startCapture()
                if (disconnecting) {
                    // Disconnected while the track was being created: release it.
                    try {
                        createdTrack.stop()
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
                // Reported only through getLastError; no listener callback is made.
                lastError = error
                Log.e("GroupRtcRoom", "prepareLocalPreview failed", error)
            } finally {
                // Runs on success, failure and cancel, so a later call may try again unless
                // disconnecting blocks it.
                preparing = false
            }
        }
    }

    /**
     * If a prepare is already in flight, prepareLocalPreview returns at its guard and this call
     * creates no new track.
     */
    fun rebuildLocalPreview() {
        if (disconnecting) return
        val oldTrack = localVideoTrack
        localVideoTrack = null
        oldTrack?.let { track ->
            try {
                track.stop()
            } catch (e: Exception) {
                Log.e("GroupRtcRoom", "rebuildLocalPreview stop old track failed", e)
            }
            Log.i("GroupRtcRoom", "rebuildLocalPreview old track stopped, rebuilding once")
        }
        prepareLocalPreview()
    }

    /**
     * Used only by the initial scan; the event sink repeats the same two steps.
     */
    private fun onParticipantConnected(participant: RemoteParticipant) {
        val identity = getParticipantIdentity(participant)
        listener?.onParticipantJoined(identity)
        registerRemoteVideoTrack(participant)
    }

    private fun registerRemoteVideoTrack(participant: RemoteParticipant) {
        // Takes the first publication whose track is a VideoTrack. A participant with no
        // subscribed video gets no onTrackAdded here; TrackSubscribed reports it later.
        participant.videoTrackPublications.firstNotNullOfOrNull { (_, track) -> track as? VideoTrack }?.let { videoTrack ->
            remoteVideoTracks[getParticipantIdentity(participant)] = videoTrack
            listener?.onTrackAdded(getParticipantIdentity(participant), videoTrack)
        }
    }

    private fun getParticipantIdentity(participant: RemoteParticipant): String {
        return participant.identity.orEmpty()
    }

    /**
     * Nested inside the controller, so the sink can reach its private fields and helpers.
     */
    private class RoomEventCollector(
        private val room: Room,
        private val controller: GroupRtcRoomController
    ) {
        suspend fun collect() {
            room.events.events.collect(RoomEventSink(controller))
        }

        private class RoomEventSink(
            private val controller: GroupRtcRoomController
        ) : FlowCollector<RoomEvent> {
            /**
             * ParticipantDisconnected sends onTrackRemoved before onParticipantLeft even when no
             * track was registered. Unsubscribing any video track drops that identity's entry.
             * Unlisted events are ignored.
             */
            override suspend fun emit(value: RoomEvent) {
                when (value) {
                    is RoomEvent.ParticipantConnected -> {
                        controller.listener?.onParticipantJoined(controller.getParticipantIdentity(value.participant))
                        controller.registerRemoteVideoTrack(value.participant)
                    }
                    is RoomEvent.ParticipantDisconnected -> {
                        val identity = controller.getParticipantIdentity(value.participant)
                        controller.remoteVideoTracks.remove(identity)
                        controller.listener?.onTrackRemoved(identity)
                        controller.listener?.onParticipantLeft(identity)
                    }
                    is RoomEvent.TrackSubscribed -> {
                        val track = value.track as? VideoTrack
                        if (track != null) {
                            val identity = controller.getParticipantIdentity(value.participant)
                            controller.remoteVideoTracks[identity] = track
                            controller.listener?.onTrackAdded(identity, track)
                        }
                    }
                    is RoomEvent.TrackUnsubscribed -> {
                        if (value.track is VideoTrack) {
                            val identity = controller.getParticipantIdentity(value.participant)
                            controller.remoteVideoTracks.remove(identity)
                            controller.listener?.onTrackRemoved(identity)
                        }
                    }
                    is RoomEvent.Disconnected -> controller.listener?.onDisconnected()
                    is RoomEvent.FailedToConnect -> controller.listener?.onError(value.error)
                    else -> Unit
                }
            }
        }
    }
}
