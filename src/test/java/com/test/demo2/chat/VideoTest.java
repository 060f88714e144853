/*
 * Checks the video message bubble and its download-then-play flow. The first test serves the file
 * from the test server's chat_files store. It expects the bubble to show the 75-second length as
 * 1:15 with a download prompt, and after a tap it expects VideoPlayerActivity to start on a local
 * file holding exactly the served bytes. The second test serves the file from a MockWebServer
 * whose first response drops mid-body. The first tap must therefore leave the bubble in its
 * download state, and a second tap must fetch the file again in full.
 */
package com.test.demo2.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.chat.video.VideoPlayerActivity;
import com.test.demo2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/** A video message: cover and length; a tap downloads it and opens the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends ChatTestBase {

    @Test
    public void tapDownloadsAndPlays() throws Exception {
        byte[] video = "video bytes".getBytes(StandardCharsets.UTF_8);
        JSONObject files = new JSONObject();
        files.put("v1.mp4", Base64.getEncoder().encodeToString(video));
        // chat_files maps a file name to its Base64 content; v1.mp4 is the entry the message url
        // below is meant to reach.
        server.store.data.put("chat_files", files);
        login("alice", "alice123");
        serverSends("u10002", "u10001", 1, "{\"type\":5,\"url\":\"chat/files/v1.mp4\",\"cover\":\"chat/files/c1.jpg\",\"second\":75}");
        ChatActivity chat = openChat("u10002", 1, "Bob");
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        View row = row(chat, 0);
        // 75 seconds gives 75 / 60 = 1 minute and 75 % 60 = 15 seconds.
        assertNotNull(findText(row, "1:15"));
        assertNotNull(findText(row, "点击下载"));

        row.findViewById(R.id.video_layout).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertArrayEquals(video, Files.readAllBytes(new File(play.getStringExtra("video_path")).toPath()));
        assertNotNull(findText(row(chat, 0), "点击播放"));
        // Creating and destroying the player with the same intent checks that it can set up and
        // tear down on the downloaded path.
        Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().destroy();
    }

    @Test
    public void aDownloadCutShortIsFetchedAgain() throws Exception {
        byte[] video = "video bytes".getBytes(StandardCharsets.UTF_8);
        MockWebServer files = new MockWebServer();
        files.enqueue(new MockResponse().setBody(new Buffer().write(video)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        files.enqueue(new MockResponse().setBody(new Buffer().write(video)));
        files.start();
        login("alice", "alice123");
        serverSends("u10002", "u10001", 1, "{\"type\":5,\"url\":\"" + files.url("/v2.mp4") + "\",\"second\":3}");
        ChatActivity chat = openChat("u10002", 1, "Bob");
        waitFor(() -> list(chat).getAdapter().getItemCount() == 1);
        row(chat, 0).findViewById(R.id.video_layout).performClick();
        // After the cut-short download exactly one request has been made and the bubble still
        // offers a download, so a partial file is not treated as a finished one.
        waitFor(() -> files.getRequestCount() == 1 && findText(row(chat, 0), "点击下载") != null);

        row(chat, 0).findViewById(R.id.video_layout).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertArrayEquals(video, Files.readAllBytes(new File(shadowOf(chat).getNextStartedActivity().getStringExtra("video_path")).toPath()));
        files.shutdown();
    }
}
