package io.livekit.android.room.track

import java.util.concurrent.CopyOnWriteArrayList
import livekit.org.webrtc.VideoFrame
import livekit.org.webrtc.VideoSink

/** Stand-in (RTC SDK): a track carries no media; a video track hands frames to its renderers. */
open class Track(val name: String, val kind: Kind) {
    var sid: String = ""
        internal set

    enum class Kind { AUDIO, VIDEO }

    enum class Source { CAMERA, MICROPHONE }

    open fun stop() {}
}

open class VideoTrack(name: String) : Track(name, Kind.VIDEO) {
    protected val sinks = CopyOnWriteArrayList<VideoSink>()

    open fun addRenderer(renderer: VideoSink) {
        sinks.addIfAbsent(renderer)
    }

    fun removeRenderer(renderer: VideoSink) {
        sinks.remove(renderer)
    }
}

/**
 * The camera stand-in: while capturing, a renderer gets a plain frame of the capture size when it
 * is added, when capture starts and when the camera is switched.
 */
class LocalVideoTrack internal constructor(name: String, val options: LocalVideoTrackOptions) : VideoTrack(name) {
    @Volatile
    var capturing = false
        private set
    private var frontCamera = true

    fun startCapture() {
        capturing = true
        sinks.forEach(::deliver)
    }

    fun switchCamera() {
        frontCamera = !frontCamera
        if (capturing) sinks.forEach(::deliver)
    }

    override fun stop() {
        capturing = false
    }

    override fun addRenderer(renderer: VideoSink) {
        super.addRenderer(renderer)
        if (capturing) deliver(renderer)
    }

    private fun deliver(sink: VideoSink) {
        val size = options.captureParams
        sink.onFrame(VideoFrame(size.width, size.height, if (frontCamera) 270 else 90, System.nanoTime()))
    }
}

class TrackPublication internal constructor(val track: Track?, val source: Track.Source, muted: Boolean) {
    val sid: String = track?.sid.orEmpty()
    val kind: Track.Kind? = track?.kind

    @Volatile
    var muted: Boolean = muted
        internal set
}

data class VideoCaptureParameter(val width: Int, val height: Int, val maxFps: Int)

data class VideoEncoding(val maxBitrate: Int, val maxFps: Int)

data class LocalVideoTrackOptions(val captureParams: VideoCaptureParameter = VideoPreset169.H720.capture)

enum class VideoPreset169(val capture: VideoCaptureParameter, val encoding: VideoEncoding) {
    H720(VideoCaptureParameter(1280, 720, 30), VideoEncoding(1_700_000, 30)),
}
