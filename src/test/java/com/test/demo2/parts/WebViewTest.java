/*
 * Opens the in-app web screen on a page served by the test server. It checks that the progress bar
 * follows the chrome client's progress and that the JS bridge answers a call made the way page
 * script would make it.
 */
package com.test.demo2.parts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.chat.base.act.WKWebViewActivity;
import com.chat.base.jsbrigde.BridgeWebView;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import ui.binding.ProgressWebBinding;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest extends ServerTest {

    @Test
    public void pageLoadsWithProgressAndBridgeAnswersJs() throws Exception {
        String url = server.baseUrl() + "page";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WKWebViewActivity.class).putExtra("url", url);
        WKWebViewActivity activity = Robolectric.buildActivity(WKWebViewActivity.class, intent).setup().get();
        ProgressWebBinding b = ProgressWebBinding.bind(root(activity));
        ShadowWebView web = shadowOf(b.webView);
        // ShadowWebView records loads instead of rendering them, so the URL from the url extra is
        // what reached loadUrl.
        assertEquals(url, web.getLastLoadedUrl());

        // Progress is fed straight to the screen's chrome client: below 100 the bar shows the
        // value, and at 100 it is hidden.
        web.getWebChromeClient().onProgressChanged(b.webView, 40);
        assertEquals(40, b.progressBar.getProgress());
        assertEquals(View.VISIBLE, b.progressBar.getVisibility());
        web.getWebChromeClient().onProgressChanged(b.webView, 100);
        assertEquals(View.GONE, b.progressBar.getVisibility());

        // the page's JS calls the bridge; the default handler's reply comes back to its callback
        Object bridge = web.getJavascriptInterface(BridgeWebView.BRIDGE_NAME);
        // send is called by reflection with a JSON payload and a callback name; setAccessible lets
        // the call go through even if the interface's class is not public, and the reply is
        // evaluated as a call of that callback.
        java.lang.reflect.Method send = bridge.getClass().getMethod("send", String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, "{\"a\":1}", "onReply");
        waitFor(() -> web.getLastEvaluatedJavascript() != null);
        assertEquals("onReply(\"DefaultHandler response data\")", web.getLastEvaluatedJavascript());
    }
}
