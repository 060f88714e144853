package com.chat.uikit.flagship.entity;

/** How many members read (or have not read) a message. */
public class FlagshipCount {
    public String message_id;
    public int count;
}
