package io.livekit.android

import android.content.Context
import io.livekit.android.room.ProtocolVersion
import io.livekit.android.room.Room
import io.livekit.android.room.participant.VideoTrackPublishDefaults
import io.livekit.android.room.track.LocalVideoTrackOptions
import livekit.org.webrtc.PeerConnection

/**
 * Stand-in for the RTC SDK's entry point (the SDK's native WebRTC cannot load on the JVM): rooms
 * that join the app's server over a WebSocket and carry no media (see [Room]).
 */
object LiveKit {
    fun create(appContext: Context, options: RoomOptions = RoomOptions()): Room = Room(appContext, options)
}

data class RoomOptions(
    val adaptiveStream: Boolean = false,
    val videoTrackCaptureDefaults: LocalVideoTrackOptions = LocalVideoTrackOptions(),
    val videoTrackPublishDefaults: VideoTrackPublishDefaults = VideoTrackPublishDefaults(),
)

data class ConnectOptions(
    val rtcConfig: PeerConnection.RTCConfiguration? = null,
    val protocolVersion: ProtocolVersion = ProtocolVersion.v12,
)
