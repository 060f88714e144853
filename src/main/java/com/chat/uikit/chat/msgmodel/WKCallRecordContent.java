/*
 * Models a call-record chat message. It carries an outcome string, a numeric call type and a
 * duration in seconds, and turns them into one line of preview text. It also converts these fields
 * to and from JSON for the message layer and copies them through a Parcel. decodeMsg accepts
 * either a flat object or one that nests the fields under "content", while encodeMsg always writes
 * the flat form. For each cancelled, missed or rejected outcome, getDisplayContent picks a fixed
 * localized string. Every other outcome gets a duration text built by formatDuration.
 */
package com.chat.uikit.chat.msgmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.chat.uikit.UIKitApplication;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONObject;

import res.StringRes;

/**
 * 通话记录消息：
 * result: ended / cancelled_* / missed_* / rejected_* 等
 * duration: 秒
 */
public class WKCallRecordContent extends WKMessageContent {

    /**
     * These are the outcome values stored in result and matched by getDisplayContent. Only
     * RESULT_ENDED and values outside this set reach the duration text.
     */
    public static final String RESULT_ENDED = "ended";
    public static final String RESULT_CANCELLED_OUTGOING = "cancelled_outgoing";
    public static final String RESULT_CANCELLED_INCOMING = "cancelled_incoming";
    public static final String RESULT_MISSED_OUTGOING = "missed_outgoing";
    public static final String RESULT_MISSED_INCOMING = "missed_incoming";
    public static final String RESULT_REJECTED_OUTGOING = "rejected_outgoing";
    public static final String RESULT_REJECTED_INCOMING = "rejected_incoming";

    /**
     * With these defaults, a record renders as the voice duration text with 00:00, because call
     * type 0 is not 1 and zero seconds formats as 00:00.
     */
    public String result = RESULT_ENDED;
    public int callType = 0;
    public long durationSec = 0;

    public WKCallRecordContent() {
        // Both public constructors assign the same type code 21 to the inherited type field.
        this.type = 21;
    }

    public WKCallRecordContent(String result, int callType, long durationSec) {
        this.type = 21;
        this.result = result;
        this.callType = callType;
        this.durationSec = durationSec;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject content = jsonObject.optJSONObject("content");
            // Fields may arrive nested under "content" or at the top level, and the nested object
            // wins when present. For example, {"content":{"duration":30}} and {"duration":30} both
            // give 30 seconds.
            JSONObject src = (content != null) ? content : jsonObject;
            // Missing keys fall back to an ended result, call type 0 and zero seconds, which match
            // the field defaults.
            result = src.optString("result", RESULT_ENDED);
            callType = src.optInt("call_type", 0);
            durationSec = src.optLong("duration", 0);
        }
        return this;
    }

    @NonNull
    @Override
    public JSONObject encodeMsg() {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("call_type", callType);
            json.put("duration", durationSec);
        } catch (Exception ignored) {
        }
        return json;
    }

    @Override
    public String getDisplayContent() {
        Context context = UIKitApplication.getInstance().getContext();
        switch (result) {
            case RESULT_CANCELLED_OUTGOING:
                return context.getString(StringRes.CANCELLED_OUTGOING_CALL);
            case RESULT_CANCELLED_INCOMING:
                return context.getString(StringRes.CANCELLED_INCOMING_CALL);
            case RESULT_MISSED_OUTGOING:
                return context.getString(StringRes.MISSED_OUTGOING_CALL);
            case RESULT_MISSED_INCOMING:
                return context.getString(StringRes.MISSED_INCOMING_CALL);
            case RESULT_REJECTED_OUTGOING:
                return context.getString(StringRes.REJECTED_OUTGOING_CALL);
            case RESULT_REJECTED_INCOMING:
                return context.getString(StringRes.REJECTED_INCOMING_CALL);
            default:
                break;
        }
        // ended and unknown results show the call duration
        String durationText = formatDuration(durationSec);
        // Call type 1 (video) gets its own duration text; every other value shares CALL_DURATION_VOICE.
        return callType == 1
                ? context.getString(StringRes.CALL_DURATION_VIDEO, durationText)
                : context.getString(StringRes.CALL_DURATION_VOICE, durationText);
    }

    @Override
    public String getSearchableWord() {
        return "";
    }

    /**
     * Formats whole seconds as mm:ss below one hour and as h:mm:ss from 3600 up. Minutes and
     * seconds are always below 60 and padded to two digits, while hours are not padded, so 36000
     * gives 10:00:00.
     */
    public static String formatDuration(long sec) {
        // Negative input is clamped to zero, giving 00:00. Worked examples: 3725 gives h=1,
        // m=125/60=2 and s=5, which formats as 1:02:05, while 75 gives 01:15.
        if (sec < 0) sec = 0;
        long h = sec / 3600;
        long m = (sec % 3600) / 60;
        long s = sec % 60;
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%02d:%02d", m, s);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // These fields are appended after the superclass data. The Parcel constructor must read
        // them back in the same order, or every later value is misread.
        super.writeToParcel(dest, flags);
        dest.writeString(result);
        dest.writeInt(callType);
        dest.writeLong(durationSec);
    }

    protected WKCallRecordContent(Parcel in) {
        super(in);
        // Reads in the exact order writeToParcel wrote: result, then callType, then durationSec.
        result = in.readString();
        callType = in.readInt();
        durationSec = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this Creator so the framework can rebuild instances through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<WKCallRecordContent> CREATOR = new Creator<WKCallRecordContent>() {
        @Override
        public WKCallRecordContent createFromParcel(Parcel source) {
            return new WKCallRecordContent(source);
        }

        @Override
        public WKCallRecordContent[] newArray(int size) {
            return new WKCallRecordContent[size];
        }
    };
}
