package com.xinbida.wukongim.entity;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** A channel in the conversation list: its newest message (null when none yet) and unread count. */
public class WKConversation {
    public String channelID;
    public byte channelType;
    public WKMsg lastMsg;
    public int unreadCount;
    public WKChannel channel;
}
