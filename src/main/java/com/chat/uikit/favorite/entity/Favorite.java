package com.chat.uikit.favorite.entity;

/** A message the user saved: its sender, when it was saved, and its text, image or file. */
public class Favorite {
    public String id;
    public String sender_uid;
    public String sender_name;
    public String created_at;
    public String content;
    public String image_url;
    public String file_name;
    public String file_url;
    public long file_size;
}
