package livekit.org.webrtc;

/** Stand-in (RTC SDK's WebRTC): one video frame, its size and rotation only (no pixels). */
public class VideoFrame {
    public final int width;
    public final int height;
    public final int rotation;
    public final long timestampNs;

    public VideoFrame(int width, int height, int rotation, long timestampNs) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }
}
