package com.chat.uikit.user.entity;

/** A default avatar that a user may take as his own. */
public class DefaultAvatar {
    public int id;
    /** The image's server path. */
    public String url;
    /** The signed-in user's current avatar. */
    public boolean selected;
}
