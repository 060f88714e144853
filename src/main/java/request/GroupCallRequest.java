package request;

import com.xinbida.wukongim.entity.WKChannel;

import java.util.List;

/** A group call asked for ("create_video_call"): the group and the members to call. */
public class GroupCallRequest {
    public final String channelId;
    public final List<WKChannel> selectedChannels;

    public GroupCallRequest(String channelId, List<WKChannel> selectedChannels) {
        this.channelId = channelId;
        this.selectedChannels = selectedChannels;
    }
}
