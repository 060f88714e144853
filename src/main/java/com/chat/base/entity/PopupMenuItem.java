package com.chat.base.entity;

/** One entry of a popup menu: its text, an optional icon and what it does. */
public class PopupMenuItem {
    public final String text;
    public final int iconResId;
    public final Runnable action;

    public PopupMenuItem(String text, int iconResId, Runnable action) {
        this.text = text;
        this.iconResId = iconResId;
        this.action = action;
    }
}
