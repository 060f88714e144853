/*
 * A failure is logged as a warning, and on success the result is cast to CommonResponse and handed
 * to onReported, which is empty here unless overridden.
 */
package flagship;

import logging.AppLogger;

import com.chat.base.net.entity.CommonResponse;

import app.network.ApiCallback;

class NativeReadCallback implements ApiCallback {

    @Override public void onFail(int code, String msg) {

        AppLogger.warn("FlagshipHelper", "native readed failed: " + code + " " + msg);

    }

    public void onReported(CommonResponse response) {}

    @Override public void onSuccess(Object result) {

        onReported((CommonResponse) result);

    }

}
