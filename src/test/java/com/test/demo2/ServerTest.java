/*
 * Gives each test a fresh ChatServer in the same process and points the app at it. The
 * api_base_url and location_search_url preferences are set to the server's URLs, and only then is
 * ApiConfig.init called. After each test the account is logged out and the server shut down.
 * Subclasses drive the app through the static helpers: waitFor pumps the main looper while replies
 * arrive from other threads, login signs in without the UI, root finds a screen's layout, and next
 * and start build the activity an intent names.
 */
package com.test.demo2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.chat.base.config.WKSharedPreferencesUtil;
import com.chat.base.entity.UserInfoEntity;
import com.chat.login.service.LoginModel;
import com.chat.uikit.UIKitApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.network.ApiCallback;
import server.ChatServer;

/** Tests against a fresh in-process server, which the app reaches through api_base_url and location_search_url. */
public abstract class ServerTest {
    protected ChatServer server;

    @Before
    public void startServer() throws Exception {
        // The server is started with port 0, and every URL is taken from baseUrl afterwards rather
        // than built from a fixed port.
        server = new ChatServer().start(0);
        // Both keys must be written before ApiConfig.init below, which is why this order is kept.
        WKSharedPreferencesUtil.getInstance().putString("api_base_url", server.baseUrl());
        WKSharedPreferencesUtil.getInstance().putString("location_search_url", server.baseUrl() + "geo/search");
        ApiConfig.init();
    }

    @After
    public void stopServer() throws Exception {
        // The account is logged out before the server stops, so the next test does not begin with
        // this test's login.
        AccountManager.getInstance().logout();
        server.shutdown();
    }

    /** Runs the main looper until the condition holds; server replies arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The ten-second deadline uses wall-clock time, not the looper's clock. If the condition
        // already holds on entry, the method returns without idling at all.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each round runs everything queued on the main looper, then sleeps 10 ms so
            // background threads can post their replies.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt during the sleep becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in as a seeded user, as the login screen does. */
    public static void login(String username, String password) {
        // The callback thread stores the reply here, and the test thread reads it back after
        // waitFor.
        AtomicReference<UserInfoEntity> user = new AtomicReference<>();
        LoginModel.getInstance().login(username, password, new ApiCallback<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity result) {
                user.set(result);
            }

            @Override
            public void onFail(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        // The account is saved only after a non-null user has arrived. A login failure throws from
        // the callback and never sets user.
        waitFor(() -> user.get() != null);
        AccountManager.getInstance().saveLoginInfo(user.get());
        UIKitApplication.getInstance().onLoggedIn();
    }

    /** The root of the activity's own layout. */
    public static View root(Activity activity) {
        // Child 0 of android.R.id.content is the view passed to setContentView, which is the root
        // that view-binding bind expects.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Starts the activity that the given one started last. */
    public static Activity next(Activity from) {
        // Robolectric removes the returned intent from its record, so a second call for the same
        // activity does not return it again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing started from " + from);
        return start(intent);
    }

    /** Starts the activity that the intent names. */
    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, resume and visible, with this intent
            // as its getIntent().
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
