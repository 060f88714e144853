package com.xinbida.wukongim.msgmodel;

import android.os.Parcel;

import androidx.annotation.NonNull;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** A message with a file on the server (url, a server path) and maybe a local copy (localPath). */
public class WKMediaMessageContent extends WKMessageContent {
    public String url;
    public String localPath;

    public WKMediaMessageContent() {
    }

    protected WKMediaMessageContent(Parcel in) {
        super(in);
        url = in.readString();
        localPath = in.readString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(localPath);
    }
}
