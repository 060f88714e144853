/*
 * Holds one read receipt: which message ids were seen in one channel, given by its id and type.
 * All three fields are final, but the list is stored as passed and not copied.
 */
package events;

import java.util.List;

/** Messages of a channel that the user has seen (event "read_msg"). */
public class ReadReceiptEvent {
    private final List<String> messageIds;
    private final String channelId;
    private final byte channelType;

    public ReadReceiptEvent(List<String> messageIds, String channelId, byte channelType) {
        this.messageIds = messageIds;
        this.channelId = channelId;
        this.channelType = channelType;
    }

    public List<String> getMessageIds() {
        return messageIds;
    }

    public String getChannelId() {
        return channelId;
    }

    public byte getChannelType() {
        return channelType;
    }
}
