/*
 * Exercises the moments feature end to end: the feed, the publish and edit screen and the contact
 * chooser run under Robolectric, while the test server's store holds the saved moments. Tests act
 * through the UI with clicks, dialog items and faked picker results. They then check both the
 * rendered feed and the raw JSON that moments() copies out of server.store under its lock. Some
 * tests sign in as another user partway through to see the same stored data from that account. The
 * feed is checked for one row before any publish and for two rows after one.
 */
package com.chat.uikit.moments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.uikit.contacts.ChooseContactsActivity;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import databinding.ActivityMomentPublishBinding;

/** Moments: publishing with images or a video, editing, visibility, likes, comments, deletion. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest extends ServerTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Serializes and reparses the stored list while holding the store's monitor, so assertions
     * work on a copy that later server writes cannot change.
     */
    private JSONArray moments() {
        synchronized (server.store) {
            return JSON.parseArray(server.store.list("moments").toJSONString());
        }
    }

    /** The feed of the signed-in user once it shows n moments. */
    private static RecyclerView feed(Activity activity, int n) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for the exact count, so asking for 2 does not return while only the first row is
        // rendered.
        waitFor(() -> list.getChildCount() == n);
        return list;
    }

    private static Uri file(String name, String content) throws Exception {
        // Writes content as UTF-8 into the app's files directory and returns a file Uri of the
        // kind the picker results below carry.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(f);
    }

    /** Picks in the publish screen: the add cell, the dialog's item, then the picker's result. */
    private static void pick(Activity publish, ActivityMomentPublishBinding b, int item, Intent result) {
        // The add cell is the last child of imageRv, so the grid must show at least one child
        // before it is clicked.
        waitFor(() -> b.imageRv.getChildCount() > 0);
        b.imageRv.getChildAt(b.imageRv.getChildCount() - 1).findViewById(R.id.addTv).performClick();
        // item chooses the dialog entry: the tests pass 0 for images and 1 for a video.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Takes the intent the screen started for a result and answers it with RESULT_OK and the
        // given data, as a system picker would.
        Intent chooser = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(chooser, Activity.RESULT_OK, result);
    }

    private static void confirm() {
        // Clicks the positive button of whichever AlertDialog opened last, so it must be called
        // right after the intended dialog appears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void publishTextWithImagesShowsInTheFeedAndEmptyIsRefused() throws Exception {
        login("alice", "alice123");
        ActivityController<MomentsActivity> controller = Robolectric.buildActivity(MomentsActivity.class).setup();
        MomentsActivity feed = controller.get();
        feed(feed, 1);
        feed.findViewById(R.id.rightLayout).performClick();
        Activity publish = next(feed);
        ActivityMomentPublishBinding b = ActivityMomentPublishBinding.bind(root(publish));
        // Publishing with no text and no media is refused with a toast.
        publish.findViewById(R.id.rightLayout).performClick();
        assertEquals("请输入内容或选择图片、视频", ShadowToast.getTextOfLatestToast());

        Intent images = new Intent();
        // A multi-select result carries two file Uris in one ClipData: newRawUri creates it with
        // the first, and addItem adds the second.
        ClipData clip = ClipData.newRawUri("", file("a.jpg", "image-a"));
        clip.addItem(new ClipData.Item(file("b.jpg", "image-b")));
        images.setClipData(clip);
        pick(publish, b, 0, images);
        // Three children are expected: the two picked images plus the trailing add cell.
        waitFor(() -> b.imageRv.getChildCount() == 3);
        b.contentEt.setText("春天来了");
        publish.findViewById(R.id.rightLayout).performClick();
        waitFor(publish::isFinishing);
        // The status line still shows the last upload step, 2 of 2, after both images have been
        // sent.
        assertEquals("正在上传 2/2", b.statusTv.getText().toString());
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());

        JSONObject m = moments().getJSONObject(0);
        assertEquals("春天来了", m.getString("content"));
        // With no visibility chosen, the stored visibility is 1.
        assertEquals(1, m.getIntValue("visibility"));
        JSONArray media = m.getJSONArray("media");
        assertEquals(2, media.size());
        assertEquals("image", media.getJSONObject(0).getString("kind"));
        // The uploaded path starts with the moments upload prefix followed by the uploader's uid,
        // which is u10001 for alice.
        assertTrue(media.getJSONObject(1).getString("path").startsWith("file/preview/moment/moments/u10001/"));

        // The feed is paused and resumed, after which it is expected to show two rows, with the
        // new moment first.
        controller.pause().resume();
        RecyclerView list = feed(feed, 2);
        View item = list.getChildAt(0);
        assertEquals("Alice", text(item, R.id.nameTv));
        assertEquals("春天来了", text(item, R.id.contentTv));
        assertEquals(2, ((RecyclerView) item.findViewById(R.id.imageRv)).getAdapter().getItemCount());
        // Only alice's own moment offers delete; the seeded moment in the second row belongs to
        // another user.
        assertEquals(View.VISIBLE, item.findViewById(R.id.deleteTv).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.deleteTv).getVisibility());
    }

    @Test
    public void publishOneVideoThenPlayItFromTheFeed() throws Exception {
        login("alice", "alice123");
        Activity publish = Robolectric.buildActivity(MomentPublishActivity.class).setup().get();
        ActivityMomentPublishBinding b = ActivityMomentPublishBinding.bind(root(publish));
        // Dialog item 1 picks a video, and its result carries the Uri as data rather than as
        // ClipData.
        pick(publish, b, 1, new Intent().setData(file("v.mp4", "video-bytes")));
        // Once a video is chosen, the image grid is hidden and videoTv is shown instead.
        assertEquals(View.GONE, b.imageRv.getVisibility());
        assertEquals(View.VISIBLE, b.videoTv.getVisibility());
        publish.findViewById(R.id.rightLayout).performClick();
        waitFor(publish::isFinishing);
        JSONObject video = moments().getJSONObject(0).getJSONArray("media").getJSONObject(0);
        assertEquals("video", video.getString("kind"));
        // The moment-level media_kind matches the kind of its single media entry.
        assertEquals("video", moments().getJSONObject(0).getString("media_kind"));

        MomentsActivity feed = Robolectric.buildActivity(MomentsActivity.class).setup().get();
        View item = feed(feed, 2).getChildAt(0);
        // The video moment has no text, so its content view is gone.
        assertEquals(View.GONE, item.findViewById(R.id.contentTv).getVisibility());
        assertEquals("▶ 视频 0 秒", text(item, R.id.videoTv));
        // Drains the queue of started activities so that the next one read is the player the click
        // launches, not the pickers left by the publish screen.
        while (shadowOf(feed).getNextStartedActivity() != null) {
            // drops what the publish screen started (the pickers)
        }
        item.findViewById(R.id.videoLayout).performClick();
        assertEquals("正在下载…", ShadowToast.getTextOfLatestToast());
        Intent[] player = new Intent[1];
        // A one-element array lets the lambda keep the intent it sees, because a lambda cannot
        // assign a local variable.
        waitFor(() -> (player[0] = shadowOf(feed).getNextStartedActivity()) != null);
        assertEquals("com.chat.uikit.chat.video.VideoPlayerActivity", player[0].getComponent().getClassName());
        File played = new File(player[0].getStringExtra("video_path"));
        // The file passed to the player must hold exactly the bytes that were uploaded.
        assertArrayEquals("video-bytes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(played.toPath()));
    }

    @Test
    public void editLoadsTheMomentAndSavesTheChange() {
        // Seeds a moment owned by u10001 with one image, visibility 3 and one allowed user, and
        // inserts it at index 0 under the store's lock before login.
        JSONObject m = JSON.parseObject("{\"id\":\"7001\",\"uid\":\"u10001\",\"content\":\"旧的\",\"media\":[{\"kind\":\"image\","
                + "\"path\":\"file/preview/moments/u10001/x.jpg\",\"thumb_path\":\"\",\"duration\":0}],\"media_kind\":\"image\","
                + "\"visibility\":3,\"visibility_users\":[\"u10002\"],\"likes\":[],\"comments\":[],\"created_at\":\"2024-06-02 10:00:00\"}");
        synchronized (server.store) {
            server.store.list("moments").add(0, m);
        }
        login("alice", "alice123");
        // The edit_moment_id extra opens the publish screen in edit mode for moment 7001.
        Activity edit = Robolectric.buildActivity(MomentPublishActivity.class,
                new Intent().putExtra("edit_moment_id", "7001")).setup().get();
        ActivityMomentPublishBinding b = ActivityMomentPublishBinding.bind(root(edit));
        // Waits until the stored content has been loaded into the editor.
        waitFor(() -> b.contentEt.getText().toString().equals("旧的"));
        assertEquals("编辑动态", text(root(edit), R.id.titleTv));
        assertEquals("保存", text(root(edit), R.id.rightTv));
        // Visibility 3 with one listed user shows as partial visibility with a count of 1.
        assertEquals("谁可以看：部分可见：1 人", b.visibilityTv.getText().toString());
        assertEquals("已有 1 张图片", b.videoTv.getText().toString());
        b.contentEt.setText("新的");
        edit.findViewById(R.id.rightLayout).performClick();
        waitFor(edit::isFinishing);
        // Only the content was changed. The existing image path, visibility and user list must be
        // saved back unchanged.
        JSONObject saved = moments().getJSONObject(0);
        assertEquals("新的", saved.getString("content"));
        assertEquals("file/preview/moments/u10001/x.jpg", saved.getJSONArray("media").getJSONObject(0).getString("path"));
        assertEquals(3, saved.getIntValue("visibility"));
        assertEquals("[\"u10002\"]", saved.getJSONArray("visibility_users").toJSONString());
    }

    @Test
    public void momentForSelectedUsersIsSeenByThemAlone() {
        login("alice", "alice123");
        Activity publish = Robolectric.buildActivity(MomentPublishActivity.class).setup().get();
        ActivityMomentPublishBinding b = ActivityMomentPublishBinding.bind(root(publish));
        b.contentEt.setText("只给 Bob 看");
        b.visibilityTv.performClick();
        // Item 2 of the visibility dialog chooses partial visibility and starts the contact
        // chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The chooser intent is taken from the application's started-activity queue, and
        // ChooseContactsActivity is built from it directly so the test can drive it.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(ChooseContactsActivity.class, pick).setup().get();
        ListView contacts = chooser.findViewById(R.id.listView);
        // Alice's chooser lists two contacts, with Bob first.
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
        assertEquals("Bob", contacts.getAdapter().getItem(0));
        shadowOf(contacts).performItemClick(0);
        // Tapping a contact only selects it; the chooser finishes when rightLayout is clicked.
        assertFalse(chooser.isFinishing());
        chooser.findViewById(R.id.rightLayout).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals("谁可以看：部分可见：1 人", b.visibilityTv.getText().toString());
        publish.findViewById(R.id.rightLayout).performClick();
        waitFor(publish::isFinishing);
        assertEquals("[\"u10002\"]", moments().getJSONObject(0).getJSONArray("visibility_users").toJSONString());

        // Bob, the chosen user, sees the new moment first but cannot edit it. Carol sees only the
        // one other moment.
        login("bob", "bob123");
        View item = feed(Robolectric.buildActivity(MomentsActivity.class).setup().get(), 2).getChildAt(0);
        assertEquals("只给 Bob 看", text(item, R.id.contentTv));
        assertEquals(View.GONE, item.findViewById(R.id.editTv).getVisibility());
        login("carol", "carol123");
        View carols = feed(Robolectric.buildActivity(MomentsActivity.class).setup().get(), 1).getChildAt(0);
        assertEquals("周末去爬山了，山顶的风景很好", text(carols, R.id.contentTv));
    }

    @Test
    public void likeCommentThenDeleteTheMoment() {
        login("bob", "bob123");
        MomentsActivity feed = Robolectric.buildActivity(MomentsActivity.class).setup().get();
        RecyclerView list = feed(feed, 1);
        // The seeded moment starts with one like, which the likes line lists.
        assertEquals("♥ 100003", text(list.getChildAt(0), R.id.likesTv));
        list.getChildAt(0).findViewById(R.id.likeTv).performClick();
        // After the like, the button switches to its unlike label and Bob is added to the likes
        // line.
        waitFor(() -> text(list.getChildAt(0), R.id.likeTv).equals("取消赞"));
        assertEquals("♥ 100003, Bob", text(list.getChildAt(0), R.id.likesTv));
        list.getChildAt(0).findViewById(R.id.likeTv).performClick();
        waitFor(() -> text(list.getChildAt(0), R.id.likeTv).equals("赞"));
        // A like followed by an unlike leaves the stored likes as the single original uid.
        assertEquals("[\"u10003\"]", moments().getJSONObject(0).getJSONArray("likes").toJSONString());

        list.getChildAt(0).findViewById(R.id.commentTv).performClick();
        // The comment dialog's custom view is the EditText the comment is typed into.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("谢谢");
        confirm();
        // Three comment rows are expected: the two existing ones plus the new one at index 2,
        // shown as name, full-width colon, text.
        waitFor(() -> ((ViewGroup) list.getChildAt(0).findViewById(R.id.commentsLayout)).getChildCount() == 3);
        ViewGroup comments = list.getChildAt(0).findViewById(R.id.commentsLayout);
        assertEquals("Bob：谢谢", ((TextView) comments.getChildAt(2)).getText().toString());

        // Deleting Bob's own moment and confirming leaves the feed empty and the store with no
        // moments.
        list.getChildAt(0).findViewById(R.id.deleteTv).performClick();
        confirm();
        waitFor(() -> feed.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(0, moments().size());
    }
}
