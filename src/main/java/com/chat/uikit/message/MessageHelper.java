package com.chat.uikit.message;

import com.chat.base.net.entity.CommonResponse;

import java.util.List;

import api.FlagshipApi;
import app.network.ApiCallback;

/** The IM's own read receipt of messages (the server keeps one set of readers per message). */
public class MessageHelper {
    private static final MessageHelper INSTANCE = new MessageHelper();

    public static MessageHelper getInstance() {
        return INSTANCE;
    }

    public void reportNativeRead(String channelId, byte channelType, List<String> ids, ApiCallback<CommonResponse> callback) {
        FlagshipApi.getInstance().reportRead(channelId, channelType, ids, callback);
    }
}
