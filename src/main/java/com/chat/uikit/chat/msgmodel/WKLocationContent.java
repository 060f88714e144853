/*
 * Models a location message holding a latitude, a longitude and an address label. These map to
 * flat JSON keys of the same names and are copied through a Parcel after the base message fields.
 * The address alone decides the preview: a non-empty address is inserted into the named-location
 * string, and otherwise a generic string is shown. The address is also the only searchable text.
 */
package com.chat.uikit.chat.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.chat.uikit.UIKitApplication;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import res.StringRes;

public class WKLocationContent extends WKMessageContent {
    public double latitude;
    public double longitude;
    public String address;

    public WKLocationContent() {
        this.type = 6;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        // Missing coordinates decode as 0 and a missing address as an empty string. So a bare {}
        // yields 0,0 with the unnamed preview.
        this.latitude = jsonObject.optDouble("latitude", 0);
        this.longitude = jsonObject.optDouble("longitude", 0);
        this.address = jsonObject.optString("address");
        return this;
    }

    @NonNull
    @Override
    public JSONObject encodeMsg() {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            // A null address is written as an empty string, so the address key is present in the
            // encoded JSON.
            json.put("address", address == null ? "" : address);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String getDisplayContent() {
        if (address != null && !address.isEmpty()) {
            return UIKitApplication.getInstance().getContext().getString(StringRes.LOCATION_NAMED, address);
        } else {
            return UIKitApplication.getInstance().getContext().getString(StringRes.LOCATION_UNNAMED);
        }
    }

    @Override
    public String getSearchableWord() {
        // Search returns the address, or an empty string when it is null.
        return address != null ? address : "";
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order latitude, longitude, address must match the reads in the Parcel
        // constructor.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
    }

    protected WKLocationContent(Parcel in) {
        super(in);
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WKLocationContent> CREATOR = new Parcelable.Creator<WKLocationContent>() {
        @Override
        public WKLocationContent createFromParcel(Parcel source) {
            return new WKLocationContent(source);
        }

        @Override
        public WKLocationContent[] newArray(int size) {
            return new WKLocationContent[size];
        }
    };
}
