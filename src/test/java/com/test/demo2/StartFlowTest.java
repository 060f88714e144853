/*
 * Checks where the app goes after its MainActivity splash, against the seeded server. With no
 * account it reaches the login screen; valid credentials lead to TabActivity; an empty or wrong
 * password keeps the login screen with no token stored; a user without a name passes through
 * PerfectUserInfoActivity; and an already signed-in user goes straight to TabActivity.
 * splashThenNext runs the splash and returns the screen it started, and typeLogin fills and
 * submits the login form.
 */
package com.test.demo2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.chat.base.config.AccountManager;
import com.chat.login.ui.PerfectUserInfoActivity;
import com.chat.login.ui.WKLoginActivity;
import com.chat.uikit.TabActivity;
import com.xinbida.wukongim.WKIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import databinding.ActLoginBinding;
import databinding.ActPerfectUserInfoBinding;

/** The start: splash routing, login, profile completion. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends ServerTest {

    private static Activity splashThenNext() {
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 2100 ms clock advance runs the splash's delayed work. The assertion fails if the
        // splash is still not finishing afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    private static void typeLogin(Activity login, String username, String password) {
        ActLoginBinding b = ActLoginBinding.bind(root(login));
        b.usernameEt.setText(username);
        b.passwordEt.setText(password);
        // performClick runs the click listener synchronously, but any server reply comes later, so
        // callers wait afterwards.
        b.loginBtn.performClick();
    }

    @Test
    public void noAccountGoesToLogin() {
        assertTrue(splashThenNext() instanceof WKLoginActivity);
    }

    @Test
    public void loginGoesHome() {
        Activity login = splashThenNext();
        typeLogin(login, "alice", "alice123");
        waitFor(login::isFinishing);
        assertTrue(next(login) instanceof TabActivity);
        // The seeded account alice has uid u10001.
        assertEquals("u10001", AccountManager.getInstance().getUid());
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysOnLogin() {
        Activity login = splashThenNext();
        typeLogin(login, "alice", "");
        // The empty password is checked immediately with no waitFor, because the app shows this
        // toast before any request is sent.
        assertEquals(login.getString(R.string.login_input_empty), ShadowToast.getTextOfLatestToast());
        typeLogin(login, "alice", "wrong");
        // The wrong password needs a server round trip, so the test waits for the reply's toast.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Null means the login screen started no other activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login leaves the stored token empty or null.
        assertTrue(TextUtils.isEmpty(AccountManager.getInstance().getToken()));
    }

    @Test
    public void userWithoutNameCompletesProfile() {
        Activity login = splashThenNext();
        typeLogin(login, "carol", "carol123");
        waitFor(login::isFinishing);
        Activity perfect = next(login);
        assertTrue(perfect instanceof PerfectUserInfoActivity);
        ActPerfectUserInfoBinding b = ActPerfectUserInfoBinding.bind(root(perfect));
        b.nameEt.setText("Carol");
        b.saveBtn.performClick();
        waitFor(perfect::isFinishing);
        assertTrue(next(perfect) instanceof TabActivity);
        // The name is read from the server's store for carol's uid u10003, which shows the save
        // reached the server.
        assertEquals("Carol", server.store.user("u10003").getString("name"));
    }

    @Test
    public void startAgainWhileLoggedInGoesHome() {
        login("bob", "bob123");
        // The splash is started again only after the IM command manager reports a non-empty RSA
        // public key.
        waitFor(() -> !TextUtils.isEmpty(WKIM.getInstance().getCMDManager().getRsaPublicKey()));
        assertTrue(splashThenNext() instanceof TabActivity);
    }
}
