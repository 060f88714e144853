package com.chat.base.entity;

/** The app's configuration from the server. */
public class AppConfig {
    /** 1: the login screen may change the server address. */
    public int can_modify_api_url;
}
