package com.chat.uikit.rtc

import livekit.org.webrtc.SurfaceViewRenderer
import livekit.org.webrtc.VideoFrame
import livekit.org.webrtc.VideoSink

/** Hands the local camera's frames to the renderer and tells whether one has arrived yet. */
class PreviewFrameSink(private val renderer: SurfaceViewRenderer) : VideoSink {
    @Volatile
    private var firstFrame = false

    fun hasFirstFrame(): Boolean = firstFrame

    override fun onFrame(frame: VideoFrame) {
        firstFrame = true
        renderer.onFrame(frame)
    }
}
