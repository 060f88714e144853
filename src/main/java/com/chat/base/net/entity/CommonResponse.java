package com.chat.base.net.entity;

/** The plain reply of a call that returns nothing else: {status, msg}. */
public class CommonResponse {
    public int status;
    public String msg;
}
