package com.xinbida.wukongim.msgmodel;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

// Stand-in for the IM SDK, which is not served (see WKIM).
/** A video message (type 5): the video and its cover on the server, its length in seconds. */
public class WKVideoContent extends WKMediaMessageContent {
    public String cover;
    public String coverLocalPath;
    public long second;
    public long size;

    public WKVideoContent() {
        type = 5;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        url = jsonObject.optString("url");
        cover = jsonObject.optString("cover");
        second = jsonObject.optLong("second");
        size = jsonObject.optLong("size");
        return this;
    }

    @NonNull
    @Override
    public JSONObject encodeMsg() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("cover", cover);
            json.put("second", second);
            json.put("size", size);
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public String getDisplayContent() {
        return "[视频]";
    }
}
