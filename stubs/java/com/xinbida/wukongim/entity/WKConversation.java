package com.xinbida.wukongim.entity;

/** A channel in the conversation list: its newest message (null when none yet) and unread count. */
public class WKConversation {
    public String channelID;
    public byte channelType;
    public WKMsg lastMsg;
    public int unreadCount;
    public WKChannel channel;
}
