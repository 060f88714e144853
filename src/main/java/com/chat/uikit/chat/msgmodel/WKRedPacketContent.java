/*
 * Models a red packet message with its packet ID, scope, packet type, count, greeting, sender UID
 * and name, status and expiry value. decodeMsg takes the fields from a nested "data" object when
 * one exists and from the top level otherwise. encodeMsg always writes the fields flat, so its
 * output still decodes through that top-level fallback. The preview and the search text are the
 * same fixed prefix followed by the greeting.
 */
package com.chat.uikit.chat.msgmodel;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包消息内容。
 * <p>
 * 字段：
 * - packet_id: 红包ID
 * - scope
 * - packet_type
 * - count: 红包个数
 * - sender_uid: 红包发送方UID
 * - sender_name: 红包发送方名字
 * - greeting: 祝福语
 * - status
 * - expires_at: 过期时间
 * </p>
 */
public class WKRedPacketContent extends WKMessageContent {

    public String packetId;
    public String scope;
    public String packetType;
    public int count;
    public String greeting;
    public String senderUid;
    public String senderName;
    public String status;
    public long expiresAt;

    public WKRedPacketContent() {
        this.type = 2002;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        // 红包字段可能包在 data 内，优先取 data
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            jsonObject = data;
        }
        // Absent string keys decode as empty strings, and absent count or expires_at decode as 0.
        // So {"data":{}} yields an empty packet with count 0.
        this.packetId = jsonObject.optString("packet_id");
        this.scope = jsonObject.optString("scope");
        this.packetType = jsonObject.optString("packet_type");
        this.count = jsonObject.optInt("count");
        this.greeting = jsonObject.optString("greeting");
        this.senderUid = jsonObject.optString("sender_uid");
        this.senderName = jsonObject.optString("sender_name");
        this.status = jsonObject.optString("status");
        this.expiresAt = jsonObject.optLong("expires_at");
        return this;
    }

    @NonNull
    @Override
    public JSONObject encodeMsg() {
        // JSONObject.put drops a key whose value is null, so null string fields are left out and
        // later decode as empty strings.
        JSONObject json = new JSONObject();
        try {
            json.put("packet_id", packetId);
            json.put("scope", scope);
            json.put("packet_type", packetType);
            json.put("count", count);
            json.put("greeting", greeting);
            json.put("sender_uid", senderUid);
            json.put("sender_name", senderName);
            json.put("status", status);
            json.put("expires_at", expiresAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String getDisplayContent() {
        // A null greeting leaves just the prefix "[红包] ", including its trailing space.
        return "[红包] " + (greeting == null ? "" : greeting);
    }

    @Override
    public String getSearchableWord() {
        // The search text equals the preview, so the fixed prefix is searchable as well as the
        // greeting.
        return getDisplayContent();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Nine values are written here, in the order the Parcel constructor reads them. Changing
        // one side alone misaligns every later field.
        dest.writeString(packetId);
        dest.writeString(scope);
        dest.writeString(packetType);
        dest.writeInt(count);
        dest.writeString(greeting);
        dest.writeString(senderUid);
        dest.writeString(senderName);
        dest.writeString(status);
        dest.writeLong(expiresAt);
    }

    protected WKRedPacketContent(Parcel in) {
        super(in);
        packetId = in.readString();
        scope = in.readString();
        packetType = in.readString();
        count = in.readInt();
        greeting = in.readString();
        senderUid = in.readString();
        senderName = in.readString();
        status = in.readString();
        expiresAt = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WKRedPacketContent> CREATOR = new Parcelable.Creator<WKRedPacketContent>() {
        @Override
        public WKRedPacketContent createFromParcel(Parcel source) {
            return new WKRedPacketContent(source);
        }

        @Override
        public WKRedPacketContent[] newArray(int size) {
            return new WKRedPacketContent[size];
        }
    };
}
