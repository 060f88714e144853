package com.chat.uikit.asr;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;

import app.network.ApiCallback;

/**
 * 听写（ASR）模型。
 */
public class AsrModel extends WKBaseModel {

    private AsrModel() {
    }

    /**
     * Holder idiom: the instance is created lazily and thread-safely on the first getInstance
     * call.
     */
    private static class AsrModelBinder {
        private static final AsrModel model = new AsrModel();

        static AsrModel getModel() {
            return model;
        }
    }

    public static AsrModel getInstance() {
        return AsrModel.AsrModelBinder.getModel();
    }

    /**
     * 提交音频路径与语言进行转写。
     */
    public void transcribeMessage(String path, String language, ApiCallback apiCallback) {
        // Request body is {"path": path, "language": language}. The outcome is delivered to
        // apiCallback.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("path", path);
        jsonObject.put("language", language);
        request(WKBaseModel.createService(AsrService.class).transcribeMessage(jsonObject), apiCallback);
    }
}
