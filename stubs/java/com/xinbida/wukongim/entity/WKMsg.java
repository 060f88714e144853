package com.xinbida.wukongim.entity;

import com.xinbida.wukongim.msgmodel.WKMessageContent;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** One message of a channel, as the local store keeps it. */
public class WKMsg {
    /** The local row id. */
    public long clientSeq;
    /** The id and the channel sequence number that the server gave; empty or 0 before that. */
    public String messageID;
    public int messageSeq;
    /** The sender's own id of the message, unique: a resend keeps it. */
    public String clientMsgNO;
    public String channelID;
    public byte channelType;
    public String fromUID;
    /** The content type (1 text, 5 video, the app's own types...). */
    public int type;
    /** The content as JSON with its "type". */
    public String content;
    /** Seconds since 1970. */
    public long timestamp;
    /** The position in the channel's local order. */
    public long orderSeq;
    /** 0 sending, 1 sent or received, 2 failed. */
    public int status;
    /** Received and not yet seen in its chat. */
    public boolean unread;
    /** The decoded content, or null for a type that no class is registered for. */
    public WKMessageContent baseContentMsgModel;
    private WKChannel channelInfo;

    public void setChannelInfo(WKChannel channel) {
        channelInfo = channel;
    }

    public WKChannel getChannelInfo() {
        return channelInfo;
    }
}
