package com.chat.uikit.asr;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The speech-to-text call of the app's server: the text of a chat audio file, {text}. */
public interface AsrService {
    @POST("asr/transcribe")
    Observable<JSONObject> transcribeMessage(@Body JSONObject body);
}
