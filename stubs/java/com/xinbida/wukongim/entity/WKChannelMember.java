package com.xinbida.wukongim.entity;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** A member of a group channel. */
public class WKChannelMember {
    public String channelID;
    public byte channelType;
    public String memberUID;
    public String memberName;
    public String memberRemark;
    /** The signed-in user's remark for the member (not stored). */
    public String remark;
    /** Changes when the member's avatar changes (not stored). */
    public String memberAvatarCacheKey;
    /** 1: the group's owner. */
    public int role;
}
