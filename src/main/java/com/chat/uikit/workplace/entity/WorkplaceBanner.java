package com.chat.uikit.workplace.entity;

/** A banner of the workplace's carousel; route is opened in the web view. */
public class WorkplaceBanner {
    public String cover;
    public String title;
    public int jump_type;
    public String route;
}
