package com.xinbida.wukongim.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONObject;

// Stand-in for the IM SDK, which is not served (see WKIM).
/**
 * The content of a message. Each kind has its own type number; the message's JSON content is
 * encodeMsg() plus "type", and MsgManager decodes it with the class registered for that type.
 */
public class WKMessageContent implements Parcelable {
    public int type;

    public WKMessageContent() {
    }

    protected WKMessageContent(Parcel in) {
        type = in.readInt();
    }

    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        return this;
    }

    @NonNull
    public JSONObject encodeMsg() {
        return new JSONObject();
    }

    /** The text that stands for the message in lists and notifications. */
    public String getDisplayContent() {
        return "";
    }

    public String getSearchableWord() {
        return getDisplayContent();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
