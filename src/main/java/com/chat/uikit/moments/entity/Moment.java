package com.chat.uikit.moments.entity;

import java.util.List;

/**
 * A moment as the server shows it to the signed-in user. Visibility: 1 public, 2 private,
 * 3 the users of visibility_users alone, 4 all but them (those users are given to the author only).
 */
public class Moment {
    public String id;
    public String uid;
    public String name;
    public String content;
    public int visibility;
    public List<String> visibility_users;
    public List<MomentMedia> media;
    /** "image", "video" or "" (text only). */
    public String media_kind;
    public boolean liked;
    public List<String> like_names;
    public List<MomentComment> comments;
    public String created_at;
}
