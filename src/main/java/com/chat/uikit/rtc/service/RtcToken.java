package com.chat.uikit.rtc.service;

/** A media room's join ticket: the token, the room server's URL and the room's name. */
public class RtcToken {
    public String token;
    public String url;
    public String room;
}
