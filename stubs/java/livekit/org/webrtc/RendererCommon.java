package livekit.org.webrtc;

/** Stand-in (RTC SDK's WebRTC): the renderer callbacks' type. */
public class RendererCommon {
    public interface RendererEvents {
    }
}
