/*
 * Two per-user message flags, each 1 unless the server sets otherwise.
 */
package com.chat.base.entity;

public class UserInfoSetting {
    public int new_msg_notice = 1;
    public int msg_show_detail = 1;
}
