package com.xinbida.wukongim.entity;

/** A member of a group channel. */
public class WKChannelMember {
    public String channelID;
    public byte channelType;
    public String memberUID;
    public String memberName;
    public String memberRemark;
    /** 1: the group's owner. */
    public int role;
}
