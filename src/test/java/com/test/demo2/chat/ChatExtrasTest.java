/*
 * Drives the chat screen's extra features end to end under Robolectric, against the test server
 * inherited from ChatTestBase. The features covered are pinning, read receipts, the screenshot
 * notice, the app lock PIN, chat backgrounds, favorites and global search. Each test seeds state
 * through serverSends or the server's store, logs in, and opens screens with Robolectric
 * controllers. It then polls with waitFor until the asynchronous UI or store reaches the expected
 * state. The menu and confirm helpers turn a long press into a chosen popup entry and accept the
 * newest dialog. Media is registered as the images provider so the screenshot watcher finds a
 * fresh screenshot.
 */
package com.test.demo2.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.config.AccountManager;
import com.chat.uikit.TabActivity;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.favorite.FavoriteListActivity;
import com.chat.uikit.search.remote.GlobalActivity;
import com.chat.uikit.setting.LockActivity;
import com.test.demo2.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

/** The chat's extras: pinned messages, read receipts, screenshot notice, app lock, background, favorites, search. */
@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest extends ChatTestBase {

    /** Long-presses the row and picks the popup menu's entry of this text. */
    private static void menu(ChatActivity chat, int position, String entry) {
        // The row must already be bound by row's layout pass, so its left and top give real
        // coordinates inside the list.
        View row = row(chat, position);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, with no up. The point is 100 px in and 20 px down from the
        // row's corner, so it falls inside the row rather than on its edge.
        list(chat).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 100, row.getTop() + 20, 0));
        // Advancing the main looper a full second keeps the press held long enough to count as a
        // long press, which opens the message popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This takes whichever popup was shown last. If the press opened none, it is null or an
        // earlier popup, and the search below then fails.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(entry)) {
                // The listener is called directly rather than clicking a menu view, and returning
                // here keeps the first entry whose title matches exactly.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                return;
            }
        }
        // A missing entry fails the test and names the entry, instead of failing later on a null.
        throw new AssertionError("no menu entry " + entry);
    }

    /**
     * Polls until the newest alert dialog exists and is showing, then presses its positive button.
     * It cannot tell a new dialog from an old one still remembered, which is why the pin test
     * resets ShadowAlertDialog before its second confirm.
     */
    private static void confirm() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ownerPinsAndUnpinsAGroupMessage() {
        // Bob's group message is stored on the server before Alice logs in.
        serverSends("u10002", "g10001", 2, "{\"type\":1,\"content\":\"周六爬山\"}");
        login("alice", "alice123");
        ChatActivity chat = openChat("g10001", 2, "周末爬山群");
        // Pinning is tried only once the row exists and the local member record shows Alice
        // (u10001) with role 1, the role this test treats as the owner's.
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1
                && WKIM.getInstance().getChannelMembersManager().getMember("g10001", (byte) 2, "u10001").role == 1);
        menu(chat, 0, "置顶");
        confirm();
        View bar = chat.findViewById(R.id.pinnedLayout);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // The bar shows the sender's name and the content joined by a full-width colon.
        assertNotNull(findText(bar, "Bob：周六爬山"));
        // The server keeps the pin as a store row with is_deleted 0.
        assertEquals(0, server.store.list("pinned_messages").getJSONObject(0).getIntValue("is_deleted"));

        // Forgets the pin dialog already handled, so confirm waits for the unpin dialog.
        ShadowAlertDialog.reset();
        findText(bar, "取消置顶").performClick();
        confirm();
        waitFor(() -> bar.getVisibility() == View.GONE);
        // Unpinning sets the same row's is_deleted to 1 rather than removing it, so index 0 still
        // exists.
        assertEquals(1, server.store.list("pinned_messages").getJSONObject(0).getIntValue("is_deleted"));
    }

    @Test
    public void aLatePinnedListOfTheLastGroupStaysOffTheNextGroupsBar() {
        // The pin for g10001 is written straight into the store and points at this message by its
        // id and seq. A second group, g10002, with the same two members is added too.
        JSONObject sent = serverSends("u10002", "g10001", 2, "{\"type\":1,\"content\":\"周六爬山\"}");
        server.store.list("pinned_messages").add(JSONObject.parseObject("{\"channel_id\":\"g10001\",\"message_id\":\""
                + sent.getString("message_id") + "\",\"message_seq\":" + sent.getIntValue("message_seq") + ",\"is_deleted\":0,\"version\":1}"));
        server.store.list("groups").add(JSONObject.parseObject("{\"group_no\":\"g10002\",\"name\":\"读书会\",\"members\":[\"u10001\",\"u10002\"]}"));
        login("alice", "alice123");
        TestScheduler io = new TestScheduler(); // requests go out only when the test says so
        // Every task RxJava puts on the io scheduler now goes to the TestScheduler and runs only
        // at triggerActions. The finally block restores the default handler so other tests are
        // unaffected.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        try {
            openChat("g10001", 2, "周末爬山群");
            // the members arrive, then the group's pinned list, which waits in the queue while the next chat opens
            waitFor(() -> {
                // Each poll releases the requests queued so far, so the member load can complete
                // between checks.
                io.triggerActions();
                WKChannelMember me = WKIM.getInstance().getChannelMembersManager().getMember("g10001", (byte) 2, "u10001");
                return me != null && me.role == 1;
            });
            // Runs what the first chat has queued up to now, just before the second chat opens, so
            // the first group's pinned list is still being handled while g10002 becomes current.
            io.triggerActions();
            ChatActivity next = openChat("g10002", 2, "读书会");
            // The g10002 bar must not carry g10001's pinned text; findText gives null when no view
            // shows it.
            assertNull(findText(next.findViewById(R.id.pinnedLayout), "Bob：周六爬山"));
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void readsAreReportedAndTheSenderSeesWhoReadIt() {
        // Bob logs in first and keeps the group chat open, so his client can report that he read
        // Alice's message.
        login("bob", "bob123");
        // The controller is kept so Bob's chat can be torn down before Alice logs in.
        ActivityController<ChatActivity> bobChat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("channelId", "g10001").putExtra("channelType", (byte) 2)).setup();
        JSONObject sent = serverSends("u10001", "g10001", 2, "{\"type\":1,\"content\":\"明早八点集合\"}");
        // Polls the JSON the server returned for the message. This wait relies on that object
        // gaining a readers array that includes u10002.
        waitFor(() -> sent.getJSONArray("readers") != null && sent.getJSONArray("readers").contains("u10002"));
        // Bob's screen is destroyed and his session ended, so only Alice's client is active for
        // the rest of the test.
        bobChat.pause().stop().destroy();
        AccountManager.getInstance().logout();

        login("alice", "alice123");
        ChatActivity chat = openChat("g10001", 2, null);
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1
                && row(chat, 0).findViewById(R.id.chatReceiptTv).getVisibility() == View.VISIBLE);
        TextView receipt = row(chat, 0).findViewById(R.id.chatReceiptTv);
        // Of the members other than the sender, Bob has read and one has not, giving 1 read and 1
        // unread.
        assertEquals("1人已读 · 1人未读", receipt.getText().toString());
        receipt.performClick();
        // next gives the activity that chat started, here the reader detail screen.
        Activity detail = next(chat);
        RecyclerView readers = detail.findViewById(R.id.recyclerView);
        // Expects four rows: the read header at 0, Bob at 1 and u10003, shown by uid, at 3. Row 2
        // is not checked.
        waitFor(() -> readers.getAdapter().getItemCount() == 4);
        assertNotNull(findText(row(readers, 0), "已读 (1)"));
        assertNotNull(findText(row(readers, 1), "Bob"));
        assertNotNull(findText(row(readers, 3), "u10003"));
    }

    /** The device's images: one screenshot, added now. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns come from the caller's projection, and the four row values fill them in
            // order. MatrixCursor rejects a row whose length differs from the column count, so the
            // query must ask for exactly four columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The timestamp is the current time in seconds plus one, so the image counts as added
            // after any start time taken in seconds.
            cursor.addRow(new Object[]{7L, "Screenshot_1.png", System.currentTimeMillis() / 1000 + 1, "Pictures/Screenshots/"});
            return cursor;
        }

        /**
         * Only query answers. The other operations return null or 0 and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aScreenshotInAChatSendsTheNotice() {
        Application app = RuntimeEnvironment.getApplication();
        // Image read access is granted before any screen is set up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registers Media under the authority media, the authority MediaStore image URIs use, so
        // queries on them reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        login("alice", "alice123");
        // Tapping the setting on the tab screen turns the screenshot notice on.
        Robolectric.buildActivity(TabActivity.class).setup().get().findViewById(R.id.screenshotTv).performClick();
        assertEquals("截屏通知已开启：在聊天中截屏会通知对方", ShadowToast.getTextOfLatestToast());
        openChat("u10002", 1, "Bob");
        // Announces a change on the external images URI, as happens when an image is saved, while
        // the chat with Bob is open.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        waitFor(() -> !server.store.list("messages").isEmpty());
        JSONObject notice = server.store.list("messages").getJSONObject(0);
        // Type 20 is the screenshot notice; ContentCodecTest checks that WKScreenshotContent
        // round-trips with type 20 too.
        assertEquals(20, notice.getJSONObject("payload").getIntValue("type"));
        assertEquals("u10002", notice.getString("channel_id"));
    }

    @Test
    public void appLockAsksForThePinWhenTheAppComesBack() {
        login("alice", "alice123");
        ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
        tabs.get().findViewById(R.id.appLockTv).performClick();
        // The PIN dialog's custom view is the EditText itself, so the cast below reaches the input
        // directly.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1234");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the enabling work post its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用锁已开启", ShadowToast.getTextOfLatestToast());

        // Pausing, stopping, then restarting and resuming the tab screen plays the app leaving and
        // coming back.
        tabs.pause().stop();
        tabs.restart().resume();
        // Robolectric records started activities without launching them, so the lock screen is
        // built by hand from this intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        ((EditText) lock.findViewById(R.id.pinEt)).setText("0000");
        lock.findViewById(R.id.unlockBtn).performClick();
        // A wrong PIN reports the tries left, 4 after one failure, and leaves the lock screen
        // open.
        assertEquals("密码错误，还可尝试 4 次", ShadowToast.getTextOfLatestToast());
        assertTrue(!lock.isFinishing());
        ((EditText) lock.findViewById(R.id.pinEt)).setText("1234");
        lock.findViewById(R.id.unlockBtn).performClick();
        // The PIN set earlier unlocks, and the lock screen finishes.
        assertTrue(lock.isFinishing());
    }

    @Test
    public void chosenBackgroundShowsInTheChat() {
        login("alice", "alice123");
        TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
        // The row's label shows the current choice, default, and the click goes to its parent, the
        // clickable row.
        TextView label = findText(tabs.findViewById(R.id.chatBgLayout), "默认");
        ((View) label.getParent()).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Picks the list item at index 3 before the positive button saves the choice.
        shadowOf(picker).clickOnItem(3);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("淡蓝", label.getText().toString());

        // A freshly opened chat reads the saved choice; the cast fails if the view holds any
        // drawable other than a ColorDrawable.
        ImageView background = openChat("u10002", 1, "Bob").findViewById(R.id.chatBgIv);
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(0xFFE8F0FE, ((ColorDrawable) background.getDrawable()).getColor());
    }

    @Test
    public void aSavedMessageIsListedAndDeleted() {
        serverSends("u10002", "u10001", 1, "{\"type\":1,\"content\":\"记得带伞\"}");
        login("alice", "alice123");
        ChatActivity chat = openChat("u10002", 1, "Bob");
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        // Long-press menu entry that saves the message as a favorite.
        menu(chat, 0, "收藏");
        waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the favorite's text under content.
        assertEquals("记得带伞", server.store.list("favorites").getJSONObject(0).getString("content"));

        // The favorites screen loads its list from the server after setup.
        FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        View item = row(list, 0);
        assertNotNull(findText(item, "记得带伞"));
        assertNotNull(findText(item, "Bob"));
        // Deleting asks for confirmation before the server row goes.
        item.findViewById(R.id.delete_tv).performClick();
        confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(server.store.list("favorites").isEmpty());
        // An empty list shows the empty view.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.emptyTv).getVisibility());
    }

    @Test
    public void searchFindsMessagesAndUsers() {
        serverSends("u10002", "u10001", 1, "{\"type\":1,\"content\":\"周末去爬山吗\"}");
        login("alice", "alice123");
        // Search starts only once the synced message is in the local message store.
        waitFor(() -> WKIM.getInstance().getMsgManager().getMessages("u10002", (byte) 1).size() == 1);
        GlobalActivity search = Robolectric.buildActivity(GlobalActivity.class).setup().get();
        EditText input = search.findViewById(R.id.searchEt);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        input.setText("爬山");
        // A query for words in the message gives one row, shown as sender and content.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(findText(row(list, 0), "Bob：周末去爬山吗"));
        input.setText("Bob");
        // Waiting on the row's text as well as the count avoids reading the previous query's row,
        // since both queries give one row.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && findText(row(list, 0), "用户：Bob（100002）") != null);
        // Clearing the query empties the list at once, with no wait, and hides the empty view
        // instead of showing it.
        input.setText("");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.emptyTv).getVisibility());
    }
}
