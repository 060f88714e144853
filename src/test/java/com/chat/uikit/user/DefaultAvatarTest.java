/*
 * Tests choosing a default avatar from the me tab. The chooser lists eight avatars; a successful
 * pick sets the user's avatar on the server and changes the avatarCacheKey of the cached channel,
 * and a failed pick keeps the chooser open. Checks go through HTTP fetches sent with the signed-in
 * token and through WKIM's channel cache for u10001. defaultAvatarTv must be clicked before each
 * open(), because open reads the activity that home started next.
 */
package com.chat.uikit.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.base.config.AccountManager;
import com.chat.uikit.TabActivity;
import com.chat.uikit.me.MeFragment;
import com.test.demo2.R;
import com.test.demo2.ServerTest;
import com.xinbida.wukongim.WKIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import databinding.ChooseDefaultAvatarBinding;
import databinding.FragmentMeBinding;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The default avatar, chosen from the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class DefaultAvatarTest extends ServerTest {

    private static RecyclerView open(Activity from) {
        // Takes the activity that from started, checks that it is the avatar chooser, and returns
        // its list once eight items are shown.
        Activity chooser = next(from);
        assertTrue(chooser instanceof ChooseDefaultAvatarActivity);
        RecyclerView list = ChooseDefaultAvatarBinding.bind(root(chooser)).recyclerView;
        waitFor(() -> list.getChildCount() == 8);
        return list;
    }

    private static boolean selected(RecyclerView list, int i) {
        // An item counts as selected when its selectedTv is visible.
        return list.getChildAt(i).findViewById(R.id.selectedTv).getVisibility() == View.VISIBLE;
    }

    private byte[] get(String path) throws Exception {
        // Sends the account's token in a token header on every fetch made by these checks.
        Request request = new Request.Builder().url(server.baseUrl() + path).header("token", AccountManager.getInstance().getToken()).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            return r.body().bytes();
        }
    }

    private String avatarKey() {
        // Reads the cache key of alice's channel, type 1, from the WKIM channel manager. The test
        // treats a changed key as a refreshed avatar.
        return WKIM.getInstance().getChannelManager().getChannel("u10001", (byte) 1).avatarCacheKey;
    }

    @Test
    public void pickingAnAvatarChangesItAndAFailedSetStaysOpen() throws Exception {
        login("alice", "alice123");
        TabActivity home = Robolectric.buildActivity(TabActivity.class).setup().get();
        home.selectTab(2);
        FragmentMeBinding me = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) me = FragmentMeBinding.bind(f.requireView());
        }
        me.defaultAvatarTv.performClick();
        RecyclerView list = open(home);
        // At first, neither the first nor the third avatar is marked.
        assertFalse(selected(list, 0));
        assertFalse(selected(list, 2));

        // Position 2 picks the avatar served at avatars/default/3; ids run one above the list
        // position.
        list.getChildAt(2).performClick();
        Activity chooser = (Activity) list.getContext();
        waitFor(chooser::isFinishing);
        assertEquals("头像已更新", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        byte[] third = get("avatars/default/3");
        assertArrayEquals(third, get("users/u10001/avatar"));
        String key = avatarKey();
        // After a successful set, the cache key is 32 characters long.
        assertEquals(32, key.length());

        me.defaultAvatarTv.performClick();
        list = open(home);
        // Reopening the chooser marks the current avatar at position 2.
        assertTrue(selected(list, 2));
        // Removes id 5 from default_avatars so that the pick at position 4 fails. The cast to
        // Object makes this remove by value rather than by index.
        server.store.list("default_avatars").remove((Object) 5);
        list.getChildAt(4).performClick();
        waitFor(() -> "修改头像失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the chooser stays open, and both the server avatar and the cache key
        // keep their earlier values.
        assertFalse(((Activity) list.getContext()).isFinishing());
        assertArrayEquals(third, get("users/u10001/avatar"));
        assertEquals(key, avatarKey());

        // A later pick at position 0 succeeds, closes the chooser and changes the cache key.
        list.getChildAt(0).performClick();
        waitFor(((Activity) list.getContext())::isFinishing);
        assertNotEquals(key, avatarKey());
    }
}
