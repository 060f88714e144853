package com.chat.base.msgitem;

/** Whether a chat row is a message of the signed-in user (shown on the right) or of another user. */
public enum WKChatIteMsgFromType {
    SEND, RECEIVED
}
