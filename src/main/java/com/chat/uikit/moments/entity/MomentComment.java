package com.chat.uikit.moments.entity;

/** A comment on a moment, with its author's name. */
public class MomentComment {
    public String id;
    public String uid;
    public String name;
    public String content;
    public String created_at;
}
