/*
 * Opens LiveListActivity as alice against the test server, which starts with three live rooms. The
 * first test reads the first card's title, host and viewer count. It then checks that tapping the
 * second card starts LiveRoomActivity with room id 2. The second test clears the server's rooms
 * and refreshes, expecting an empty list, the empty text and the refresh indicator stopped.
 */
package com.test.demo2.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chat.uikit.live.LiveListActivity;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import databinding.LiveListBinding;

/** The live list: rooms from the server, pull to refresh, the empty text, opening a room. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest extends ServerTest {

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRoomsAndOpensOne() {
        login("alice", "alice123");
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        LiveListBinding b = LiveListBinding.bind(root(list));
        // The cards arrive from the server, so their count is waited for.
        waitFor(() -> b.recyclerView.getChildCount() == 3);
        assertEquals("直播", ((TextView) list.findViewById(R.id.titleTv)).getText().toString());
        View first = b.recyclerView.getChildAt(0);
        assertEquals("周末音乐夜", text(first, R.id.liveTitleTv));
        assertEquals("主播：Bob", text(first, R.id.liveHostTv));
        assertEquals("1 人在线", text(first, R.id.liveViewersTv));
        assertEquals(View.GONE, b.loadingView.getVisibility());

        b.recyclerView.getChildAt(1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("com.chat.uikit.live.LiveRoomActivity", intent.getComponent().getClassName());
        // The default of 0 would be returned if the extra were missing, so reading 2 shows the
        // room id was passed.
        assertEquals(2L, intent.getLongExtra("live_room_id", 0));
    }

    @Test
    public void refreshShowsEmptyText() {
        login("alice", "alice123");
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        LiveListBinding b = LiveListBinding.bind(root(list));
        waitFor(() -> b.recyclerView.getChildCount() == 3);
        // The store is shared with the running server, so it is locked while its room list is
        // emptied.
        synchronized (server.store) {
            server.store.list("live_rooms").clear();
        }
        // autoRefresh starts the same reload that a pull gesture would.
        b.refreshLayout.autoRefresh();
        waitFor(() -> b.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("暂无直播", b.emptyView.getText().toString());
        assertEquals(0, b.recyclerView.getChildCount());
        assertTrue(!b.refreshLayout.isRefreshing());
    }
}
