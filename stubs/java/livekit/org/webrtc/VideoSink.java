package livekit.org.webrtc;

/** Stand-in (RTC SDK's WebRTC): what takes a video track's frames. */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
