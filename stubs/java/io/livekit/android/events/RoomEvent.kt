package io.livekit.android.events

import io.livekit.android.room.Room
import io.livekit.android.room.participant.RemoteParticipant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.flow.SharedFlow

/** Stand-in (RTC SDK): what happens in a room, as [Room.events] hands it out. */
sealed class RoomEvent(val room: Room) {
    /**
     * The SDK also sends TrackMuted, Reconnecting and other events; this stub has only these six.
     */
    class ParticipantConnected(room: Room, val participant: RemoteParticipant) : RoomEvent(room)
    class ParticipantDisconnected(room: Room, val participant: RemoteParticipant) : RoomEvent(room)
    class TrackSubscribed(room: Room, val track: Track, val publication: TrackPublication, val participant: RemoteParticipant) : RoomEvent(room)
    class TrackUnsubscribed(room: Room, val track: Track, val publication: TrackPublication, val participant: RemoteParticipant) : RoomEvent(room)
    class Disconnected(room: Room, val error: Exception?) : RoomEvent(room)
    class FailedToConnect(room: Room, val error: Throwable) : RoomEvent(room)
}

class EventListenable<T>(val events: SharedFlow<T>)
