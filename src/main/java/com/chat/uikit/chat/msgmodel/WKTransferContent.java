/*
 * Carries a money-transfer chat message (type 2001) between its JSON wire form, its on-screen text
 * and an Android Parcel. decodeMsg reads fields from a nested "data" object when one is present
 * and from the top level otherwise, while encodeMsg always writes them flat. getDisplayContent
 * feeds getSearchableWord, so search matches the shown amount. The Parcel constructor must read
 * fields in the order writeToParcel writes them.
 */
package com.chat.uikit.chat.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.chat.uikit.wallet.WalletFormatter;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账消息（type=2001）。
 */
public class WKTransferContent extends WKMessageContent {

    public String orderNo;
    public String fromUid;
    public String fromName;
    public String toUid;
    public long amountCents;
    public String amountYuan;
    public String note;
    public String status;

    public WKTransferContent() {
        // The type is fixed here so both a fresh instance and a JSON-decoded instance report 2001.
        this.type = 2001;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        JSONObject json = jsonObject;
        // When a "data" object exists, every field comes from it and top-level keys are ignored;
        // missing keys decode to empty strings and a zero amount.
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            json = data;
        }
        this.orderNo = json.optString("order_no");
        this.fromUid = json.optString("from_uid");
        this.fromName = json.optString("from_name");
        this.toUid = json.optString("to_uid");
        this.amountCents = json.optLong("amount_cents");
        this.amountYuan = json.optString("amount_yuan");
        this.note = json.optString("note");
        this.status = json.optString("status");
        return this;
    }

    @NonNull
    @Override
    public JSONObject encodeMsg() {
        // The output is always flat with no "data" wrapper, which decodeMsg also accepts.
        JSONObject json = new JSONObject();
        try {
            json.put("order_no", orderNo);
            json.put("from_uid", fromUid);
            json.put("from_name", fromName);
            json.put("to_uid", toUid);
            json.put("amount_cents", amountCents);
            json.put("amount_yuan", amountYuan);
            json.put("note", note);
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getDisplayContent() {
        String y = amountYuan;
        // Without amount_yuan, amountCents is shown formatted.
        if (y == null || y.isEmpty()) {
            y = WalletFormatter.formatAmount(amountCents);
        }
        // With amountYuan "12.50" this returns "[转账] ¥12.50".
        return "[转账] ¥" + y;
    }

    @Override
    public String getSearchableWord() {
        // Searching therefore matches the displayed label and amount, not the note or names.
        return getDisplayContent();
    }

    // ======== Parcelable ========
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first because the Parcel constructor calls super(in) before
        // reading these eight in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(orderNo);
        dest.writeString(fromUid);
        dest.writeString(fromName);
        dest.writeString(toUid);
        dest.writeLong(amountCents);
        dest.writeString(amountYuan);
        dest.writeString(note);
        dest.writeString(status);
    }

    protected WKTransferContent(Parcel in) {
        super(in);
        orderNo = in.readString();
        fromUid = in.readString();
        fromName = in.readString();
        toUid = in.readString();
        amountCents = in.readLong();
        amountYuan = in.readString();
        note = in.readString();
        status = in.readString();
    }

    public static final Parcelable.Creator<WKTransferContent> CREATOR = new Parcelable.Creator<WKTransferContent>() {
        @Override
        public WKTransferContent createFromParcel(Parcel source) {
            return new WKTransferContent(source);
        }

        @Override
        public WKTransferContent[] newArray(int size) {
            return new WKTransferContent[size];
        }
    };
}
