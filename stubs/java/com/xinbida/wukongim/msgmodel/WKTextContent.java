package com.xinbida.wukongim.msgmodel;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** A text message (type 1). */
public class WKTextContent extends WKMessageContent {
    public String content;

    public WKTextContent() {
        type = 1;
    }

    public WKTextContent(String content) {
        this();
        this.content = content;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        content = jsonObject.optString("content");
        return this;
    }

    @NonNull
    @Override
    public JSONObject encodeMsg() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public String getDisplayContent() {
        return content == null ? "" : content;
    }
}
