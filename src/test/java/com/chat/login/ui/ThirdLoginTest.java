/*
 * Drives the third-party sign-in screen under Robolectric against the in-process chat server. A
 * provider button yields an authorization URL that carries an authcode. The test then approves or
 * expires that code directly on the server, and advancing the main looper lets the screen's
 * polling notice the change. Each helper pairs a click with a wait, because network replies arrive
 * asynchronously.
 */
package com.chat.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.uikit.TabActivity;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import databinding.ActLoginBinding;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import p4.ThirdLoginBinding;
import server.ChatServer;

/** Sign-in with Gitee or GitHub through the server's stand-in, and the server address setting. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest extends ServerTest {

    /**
     * Makes a blocking request with its own OkHttp client and returns the body text;
     * try-with-resources closes the response.
     */
    private static String get(String url) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    /** Lets the poll timer tick until the condition holds. */
    private static void pollUntil(BooleanSupplier condition) {
        waitFor(() -> {
            // Each attempt moves the main looper's clock on by 500 ms, so posted or delayed poll
            // tasks run before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    private static ThirdLoginBinding open(Activity third) {
        ThirdLoginBinding b = ThirdLoginBinding.bind(root(third));
        // The address button becoming visible is what the tests take as the sign that the screen
        // is ready for clicks.
        waitFor(() -> b.apiUrlBtn.getVisibility() == View.VISIBLE);
        return b;
    }

    /** Presses a provider's button; the URL that the web view opens. */
    private static String start(Activity third, View button) {
        button.performClick();
        // peek waits without consuming the intent; the get below consumes it, so a later check
        // sees the next activity started.
        waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
        return shadowOf(third).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void giteeApprovedOnTheServersPageSignsInAndOpensHome() throws Exception {
        Activity login = Robolectric.buildActivity(WKLoginActivity.class).setup().get();
        ActLoginBinding.bind(root(login)).thirdLoginTv.performClick();
        Activity third = next(login);
        assertTrue(third instanceof ThirdLoginActivity);
        ThirdLoginBinding b = open(third);
        assertEquals("登录Demo2", b.titleTv.getText().toString());

        String url = start(third, b.giteeBtn);
        assertTrue(url, url.startsWith(server.baseUrl() + "user/gitee?authcode="));
        // The code is everything after the first '='; for a URL ending in authcode=abc it is abc.
        String code = url.substring(url.indexOf('=') + 1);
        assertTrue(get(url).contains("同意授权"));
        // One poll cycle before approval must leave the screen open.
        pollUntil(() -> true);
        assertFalse(third.isFinishing());

        get(server.baseUrl() + "user/gitee/approve?authcode=" + code + "&login=alice");
        // After approval, a later poll signs in and finishes the screen.
        pollUntil(third::isFinishing);
        assertEquals("u10001", AccountManager.getInstance().getUid());
        assertEquals(server.store.user("u10001").getString("token"), AccountManager.getInstance().getToken());
        // The home intent is read from the application's shadow, not the activity's.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void anExpiredCodeShowsItsMessage() {
        Activity third = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
        String url = start(third, open(third).githubBtn);
        String code = url.substring(url.indexOf('=') + 1);
        // Setting expires_at to 0 makes the stored code already expired when the server next
        // checks it.
        server.store.data.getJSONObject("oauth_codes").getJSONObject(code).put("expires_at", 0);
        pollUntil(() -> "授权码已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(third.isFinishing());
        assertTrue(TextUtils.isEmpty(AccountManager.getInstance().getToken()));
    }

    @Test
    public void leavingTheScreenStopsThePolling() throws Exception {
        ActivityController<ThirdLoginActivity> third = Robolectric.buildActivity(ThirdLoginActivity.class).setup();
        String url = start(third.get(), open(third.get()).giteeBtn);
        // The activity is destroyed before the code is approved, so any sign-in afterwards would
        // have to come from polling that outlived it.
        third.pause().stop().destroy();
        get(server.baseUrl() + "user/gitee/approve?authcode=" + url.substring(url.indexOf('=') + 1) + "&login=alice");
        // Six rounds give 3 s of looper time and 1.2 s of real time for pending tasks and replies
        // to land, and still no token may appear.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(200);
        }
        assertTrue(TextUtils.isEmpty(AccountManager.getInstance().getToken()));
    }

    @Test
    public void aNewServerAddressIsUsedFromThenOn() throws Exception {
        ChatServer other = new ChatServer().start(0);
        try {
            Activity third = Robolectric.buildActivity(ThirdLoginActivity.class).setup().get();
            ThirdLoginBinding b = open(third);
            b.apiUrlBtn.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            EditText input = (EditText) shadowOf(dialog).getView();
            assertEquals(server.baseUrl(), input.getText().toString());
            input.setText(other.baseUrl().substring("http://".length()));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(other.baseUrl(), WKSharedPreferencesUtil.getInstance().getString("api_base_url"));
            assertEquals(other.baseUrl(), ApiConfig.getBaseUrl());

            assertTrue(start(third, b.giteeBtn).startsWith(other.baseUrl() + "user/gitee?authcode="));
            // The new code lives on the other server, and the original server has no oauth_codes
            // entry at all.
            assertEquals(1, other.store.data.getJSONObject("oauth_codes").size());
            assertTrue(server.store.data.getJSONObject("oauth_codes") == null);
        } finally {
            other.shutdown();
        }
    }
}
