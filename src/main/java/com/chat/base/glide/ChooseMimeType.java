package com.chat.base.glide;

/** What a media picker offers: img, images. */
public enum ChooseMimeType {
    img("image/*");

    public final String mimeType;

    ChooseMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
