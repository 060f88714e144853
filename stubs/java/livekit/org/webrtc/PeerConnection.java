package livekit.org.webrtc;

import java.util.List;

/** Stand-in (RTC SDK's WebRTC): the connection settings that a room is given. */
public class PeerConnection {
    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    /**
     * Empty here; WebRTC's IceServer carries URLs and credentials, made through its builder.
     */
    public static class IceServer {
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }
}
