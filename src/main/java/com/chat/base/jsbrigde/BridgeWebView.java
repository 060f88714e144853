package com.chat.base.jsbrigde;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import app.callback.DefaultResponseHandler;
import app.callback.ResponseListener;

/**
 * The app's web view, with a JS bridge: a page calls {@code WKJSBridge.send(data, callback)}
 * and the handler's reply comes back as a call of the page's function named callback.
 */
public class BridgeWebView extends WebView {
    public static final String BRIDGE_NAME = "WKJSBridge";
    private final ResponseListener defaultHandler = new DefaultResponseHandler();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    private class Bridge {
        /** Called by the page on the bridge's thread; the handler runs on the main thread. */
        @JavascriptInterface
        public void send(String data, String callback) {
            post(() -> defaultHandler.onResponse(data, reply -> {
                if (callback != null && callback.matches("[A-Za-z_$][\\w$.]*")) {
                    evaluateJavascript(callback + "(" + JSON.toJSONString(reply) + ")", null);
                }
            }));
        }
    }
}
