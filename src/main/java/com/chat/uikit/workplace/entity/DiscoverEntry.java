package com.chat.uikit.workplace.entity;

/** One row of the workplace's entry list: a native screen (kind "native") or a web link ("link"). */
public class DiscoverEntry {
    public String key;
    public String title;
    public String kind;
    public String url;
    public int enabled;
}
