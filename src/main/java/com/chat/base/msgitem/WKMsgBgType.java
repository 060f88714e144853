package com.chat.base.msgitem;

/** A bubble's place in a run of messages from one sender, which rounds its corners. */
public enum WKMsgBgType {
    SINGLE, FIRST, MIDDLE, LAST
}
