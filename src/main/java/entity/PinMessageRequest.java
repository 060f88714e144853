package entity;

/** A request to pin a message of a channel, or to unpin it (event "chat_pinned_msg"). */
public class PinMessageRequest {
    public final String messageId;
    public final long messageSeq;
    public final String channelId;
    public final byte channelType;
    public final boolean unpin;

    public PinMessageRequest(String messageId, long messageSeq, String channelId, byte channelType, boolean unpin) {
        this.messageId = messageId;
        this.messageSeq = messageSeq;
        this.channelId = channelId;
        this.channelType = channelType;
        this.unpin = unpin;
    }
}
