package com.chat.uikit.workplace.entity;

/** An app of the app centre. status 0: disabled; jump_type 0: web_route, 1: app_route. */
public class WorkplaceApp {
    public String app_id;
    public String name;
    public String icon;
    public int status;
    public int jump_type;
    public String web_route;
    public String app_route;
    /** 1 when the app is among the user's apps. */
    public int is_added;
}
