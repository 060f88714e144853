/*
 * Models a screenshot notice message that carries no payload of its own. Decoding ignores the
 * JSON, encoding yields an empty object, and only the base message fields go through the Parcel.
 * Its preview is a fixed localized tip, and it has no searchable text.
 */
package com.chat.uikit.chat.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.chat.uikit.UIKitApplication;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONObject;

import res.StringRes;

public class WKScreenshotContent extends WKMessageContent {

    public WKScreenshotContent() {
        this.type = 20;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        // The input JSON is never read, so any payload returns this object unchanged.
        return this;
    }

    @NonNull
    @Override
    public JSONObject encodeMsg() {
        return new JSONObject();
    }

    @Override
    public String getDisplayContent() {
        return UIKitApplication.getInstance().getContext().getString(StringRes.SCREENSHOT_TIP);
    }

    @Override
    public String getSearchableWord() {
        return "";
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // There are no extra fields beyond the superclass data, so the Parcel constructor reads
        // nothing more.
        super.writeToParcel(dest, flags);
    }

    protected WKScreenshotContent(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WKScreenshotContent> CREATOR = new Parcelable.Creator<WKScreenshotContent>() {
        @Override
        public WKScreenshotContent createFromParcel(Parcel source) {
            return new WKScreenshotContent(source);
        }

        @Override
        public WKScreenshotContent[] newArray(int size) {
            return new WKScreenshotContent[size];
        }
    };
}
