package com.xinbida.wukongim.entity;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** A channel: a user (type 1), a group (type 2) or a customer-service account (type 3). */
public class WKChannel {
    public String channelID;
    public byte channelType;
    public String channelName;
    public String channelRemark;
    public String avatar;
    public String avatarCacheKey;
    /** 1: no notifications. */
    public int mute;
    /** Extra values the server gave (not stored). */
    public Map<String, Object> remoteExtraMap = new HashMap<>();

    public WKChannel() {
    }

    public WKChannel(String channelID, byte channelType) {
        this.channelID = channelID;
        this.channelType = channelType;
    }
}
