/*
 * Plays one local video: onCreate builds an ExoPlayer, binds it to the layout's SurfaceView, loads
 * the file named by the video_path extra and starts playback, and onDestroy releases that same
 * player.
 */
package com.chat.uikit.chat.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.test.demo2.R;

import java.io.File;

import ui.ToastHelper;

/** Plays a video file (extra video_path) full screen; a tap pauses or goes on. */
public class VideoPlayerActivity extends AppCompatActivity {
    private ExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_player);
        SurfaceView surface = findViewById(R.id.videoSurface);
        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(surface);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                ToastHelper.getInstance().showError(getString(R.string.video_player_error));
            }
        });
        // The extra is read as a file path and must be present, since new File(null) throws a
        // NullPointerException.
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(getIntent().getStringExtra("video_path")))));
        player.prepare();
        player.play();
        // A tap flips playWhenReady, so a playing video pauses and a paused one resumes from the
        // same position.
        surface.setOnClickListener(v -> player.setPlayWhenReady(!player.getPlayWhenReady()));
    }

    @Override
    protected void onDestroy() {
        // Frees the player built in onCreate; it cannot be used after this.
        player.release();
        super.onDestroy();
    }
}
