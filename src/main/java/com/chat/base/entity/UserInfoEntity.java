package com.chat.base.entity;

/** The signed-in user as the server returns it at login. */
public class UserInfoEntity {
    public String uid;
    public String token;
    public String name;
    public String short_no;
    public String avatar;
    public int sex;
    public UserInfoSetting setting;
}
