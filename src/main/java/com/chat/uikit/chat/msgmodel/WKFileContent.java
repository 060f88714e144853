/*
 * Models a file message. Besides the URL held by its media-message base, it keeps the file name
 * and size, and it maps all three to and from the flat JSON keys url, name and size. Name and size
 * pass through a Parcel after the base fields. The name drives both the search word and the
 * preview text, which switches to a generic unnamed string when the name is null or empty.
 */
package com.chat.uikit.chat.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.chat.uikit.UIKitApplication;
import com.xinbida.wukongim.msgmodel.WKMediaMessageContent;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import res.StringRes;

public class WKFileContent extends WKMediaMessageContent {
    public String name;
    public long size;

    public WKFileContent() {
        this.type = 8;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        // Absent keys leave url and name as empty strings and size as 0.
        this.url = jsonObject.optString("url");
        this.name = jsonObject.optString("name");
        this.size = jsonObject.optLong("size");
        return this;
    }

    @NonNull
    @Override
    public JSONObject encodeMsg() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("name", name);
            json.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String getDisplayContent() {
        if (name != null && !name.isEmpty()) {
            // A non-empty name is inserted into the named-file string, and anything else gets the
            // fixed unnamed text.
            return UIKitApplication.getInstance().getContext().getString(StringRes.FILE_NAMED, name);
        } else {
            return UIKitApplication.getInstance().getContext().getString(StringRes.FILE_UNNAMED);
        }
    }

    @Override
    public String getSearchableWord() {
        // Search uses the raw name, returning an empty string instead of null.
        return name != null ? name : "";
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor below: name first, then size.
        dest.writeString(this.name);
        dest.writeLong(this.size);
    }

    protected WKFileContent(Parcel in) {
        super(in);
        this.name = in.readString();
        this.size = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WKFileContent> CREATOR = new Parcelable.Creator<WKFileContent>() {
        @Override
        public WKFileContent createFromParcel(Parcel source) {
            return new WKFileContent(source);
        }

        @Override
        public WKFileContent[] newArray(int size) {
            return new WKFileContent[size];
        }
    };
}
