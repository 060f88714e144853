package com.chat.uikit.moments.entity;

/** One image or video of a moment: its uploaded path, the video's thumbnail and length (s). */
public class MomentMedia {
    /** "image" or "video". */
    public String kind;
    public String path;
    public String thumb_path;
    public int duration;
}
