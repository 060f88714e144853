/*
 * Opens the first video attached to a moment. It picks the first media item whose kind is video,
 * shows a downloading toast, asks MomentModel to download that path and, once the file arrives,
 * starts VideoPlayerActivity with the file's absolute path. Moments with no media, no video item
 * or an empty video path are ignored with no message.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import ui.ToastHelper;

import com.chat.uikit.chat.video.VideoPlayerActivity;
import com.chat.uikit.moments.entity.Moment;
import com.chat.uikit.moments.entity.MomentMedia;

import java.io.File;

import app.moments.model.MomentModel;

import res.StringRes;

public abstract class MomentVideoOpener {

    public static void openMomentVideo(Activity activity, Moment moment) {
        if (moment == null || moment.media == null || moment.media.isEmpty()) {
            return;
        }
        MomentMedia videoMedia = null;
        for (MomentMedia media : moment.media) {
            if ("video".equals(media.kind)) {
                videoMedia = media;
                break;
            }
        }
        if (videoMedia == null || TextUtils.isEmpty(videoMedia.path)) {
            return;
        }
        ToastHelper.getInstance().show(activity.getString(StringRes.downloading));
        MomentModel.getInstance().downloadMedia(videoMedia.path, new MomentModel.DownloadCallback() {
            @Override
            public void onDownloaded(File file) {
                // Both callbacks move onto the UI thread with runOnUiThread before they start the
                // activity or show the error toast.
                activity.runOnUiThread(() -> {
                    Intent intent = new Intent(activity, VideoPlayerActivity.class);
                    intent.putExtra("video_path", file.getAbsolutePath());
                    activity.startActivity(intent);
                });
            }

            @Override
            public void onError(String msg) {
                activity.runOnUiThread(() -> ToastHelper.getInstance().showError(msg));
            }
        });
    }
}
