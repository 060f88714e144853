package com.chat.uikit.rtc.service;

import java.util.List;

/** A group call: its room and the members it calls. */
public class GroupCallResp {
    public String room;
    public List<String> members;
}
