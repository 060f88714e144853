/*
 * Fetches speech-to-text transcripts from the server and caches them per message. transcribe
 * checks AsrTranscriptCache by client message number, converts the audio URL to a server path and
 * marks the message in flight. It then calls transcribeMessage, which posts path and language as a
 * JSON body through the AsrService built by WKBaseModel.createService. The callback clears the
 * in-flight mark and either stores the text or marks failure before reporting to the caller.
 */
package com.chat.uikit.asr;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.uikit.UIKitApplication;
import com.test.demo2.R;

import app.network.ApiCallback;

/**
 * 听写（ASR）模型。
 */
public class AsrModel extends WKBaseModel {

    private AsrModel() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, with the JVM's class
     * initialisation making that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final AsrModel model = new AsrModel();

        static AsrModel getModel() {
            return model;
        }
    }

    public static AsrModel getInstance() {
        return AsrModel.InstanceHolder.getModel();
    }

    /**
     * 提交音频路径与语言进行转写。
     */
    public void transcribeMessage(String path, String language, ApiCallback apiCallback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("path", path);
        jsonObject.put("language", language);
        request(WKBaseModel.createService(AsrService.class).transcribeMessage(jsonObject), apiCallback);
    }

    /**
     * The transcript of a message's audio file (its url): from AsrTranscriptCache when there, else
     * from the server in the language of AsrLanguage, then kept there.
     */
    public void transcribe(String clientMsgNo, String url, ApiCallback<String> callback) {
        AsrTranscriptCache cache = AsrTranscriptCache.INSTANCE;
        String cached = cache.get(clientMsgNo);
        // A cache hit, including an empty string, answers synchronously without any request.
        if (cached != null) {
            callback.onSuccess(cached);
            return;
        }
        String path = AsrPathUtils.INSTANCE.normalizeChatPath(url);
        // When the URL cannot be turned into a chat path, the call fails with code 0 and a
        // localized message, and nothing is marked in flight.
        if (path == null) {
            callback.onFail(0, UIKitApplication.getInstance().getString(R.string.asr_not_chat_file));
            return;
        }
        cache.markInFlight(clientMsgNo);
        transcribeMessage(path, AsrLanguage.INSTANCE.resolve(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                cache.clearInFlight(clientMsgNo);
                String text = result.getString("text");
                // A missing text is stored as an empty string, so later calls hit the cache
                // instead of requesting again.
                cache.put(clientMsgNo, text == null ? "" : text);
                // The caller receives the value as read back from the cache.
                callback.onSuccess(cache.get(clientMsgNo));
            }

            @Override
            public void onFail(int code, String msg) {
                cache.clearInFlight(clientMsgNo);
                // transcribe itself never checks the in-flight or failed marks; they are only
                // recorded here.
                cache.markFailed(clientMsgNo);
                callback.onFail(code, msg);
            }
        });
    }
}
