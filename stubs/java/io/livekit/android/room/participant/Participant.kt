package io.livekit.android.room.participant

import io.livekit.android.room.Room
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.LocalVideoTrackOptions
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import io.livekit.android.room.track.VideoEncoding
import io.livekit.android.room.track.VideoTrack
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/** Stand-in (RTC SDK): a member of a room and the tracks it publishes. */
open class Participant(val identity: String?) {
    internal val publications = CopyOnWriteArrayList<TrackPublication>()

    val videoTrackPublications: List<Pair<TrackPublication, Track?>>
        get() = publications.filter { it.kind == Track.Kind.VIDEO }.map { it to it.track }
}

class RemoteParticipant internal constructor(identity: String) : Participant(identity) {
    internal fun addPublication(json: JSONObject): TrackPublication {
        val kind = Track.Kind.valueOf(json.getString("kind").uppercase())
        val track = if (kind == Track.Kind.VIDEO) VideoTrack(json.getString("sid")) else Track(json.getString("sid"), kind)
        track.sid = json.getString("sid")
        val publication = TrackPublication(track, Track.Source.valueOf(json.getString("source").uppercase()), json.optBoolean("muted"))
        publications += publication
        return publication
    }
}

/**
 * This device in the room. The microphone and camera switches publish their track the first time
 * they are turned on and mute or unmute it after that; each change goes to the server, which
 * tells the others. Nothing is published while the room is not connected.
 */
class LocalParticipant internal constructor(private val room: Room) : Participant(null) {
    /**
     * The SDK's versions are suspend functions; these return at once, with false when a publish or
     * mute frame cannot be sent to the room's socket.
     */
    fun setMicrophoneEnabled(enabled: Boolean): Boolean = setEnabled(Track.Source.MICROPHONE, enabled)

    fun setCameraEnabled(enabled: Boolean): Boolean = setEnabled(Track.Source.CAMERA, enabled)

    fun createVideoTrack(name: String = "camera", options: LocalVideoTrackOptions = room.options.videoTrackCaptureDefaults) =
        LocalVideoTrack(name, options)

    /**
     * The options are ignored here; the SDK applies their name and encoding to the published
     * track.
     */
    fun publishVideoTrack(track: LocalVideoTrack, options: VideoTrackPublishOptions = VideoTrackPublishOptions()): Boolean =
        publish(track, Track.Source.CAMERA)

    fun getTrackPublication(source: Track.Source): TrackPublication? = publications.firstOrNull { it.source == source }

    private fun setEnabled(source: Track.Source, enabled: Boolean): Boolean {
        val publication = getTrackPublication(source)
        if (publication == null) {
            if (!enabled) return true
            val track = if (source == Track.Source.CAMERA) createVideoTrack().apply { startCapture() } else Track("microphone", Track.Kind.AUDIO)
            return publish(track, source)
        }
        (publication.track as? LocalVideoTrack)?.run { if (enabled) startCapture() else stop() }
        publication.muted = !enabled
        return room.send(JSONObject().put("type", "mute").put("sid", publication.sid).put("muted", !enabled))
    }

    private fun publish(track: Track, source: Track.Source): Boolean {
        // The SDK gets a track's sid from the server; this stub makes one itself.
        track.sid = "TR_" + UUID.randomUUID().toString().replace("-", "").take(12)
        val publication = TrackPublication(track, source, false)
        val json = JSONObject().put("sid", track.sid).put("kind", track.kind.name.lowercase())
            .put("source", source.name.lowercase()).put("muted", false)
        if (!room.send(JSONObject().put("type", "publish").put("track", json))) return false
        publications += publication
        return true
    }

    internal fun unpublishAll() = publications.clear()
}

data class VideoTrackPublishDefaults(val videoEncoding: VideoEncoding? = null, val simulcast: Boolean = true)

data class VideoTrackPublishOptions(val name: String? = null, val videoEncoding: VideoEncoding? = null)
