/*
 * Runs a screen for writing a new moment or editing an existing one, with text, up to nine images
 * or a single video, and a visibility setting. Picked files are first copied into the cache
 * directory. On submit they are uploaded one at a time through MomentModel.uploadMedia, and the
 * returned server paths are passed to publishMoment or editMoment. The lists selectedImages and
 * videoFile are kept exclusive of each other: picking images clears the video, and picking a video
 * clears the images. The submitting flag blocks a second submit until an upload or publish call
 * reports back.
 */
package com.chat.uikit.moments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;

import adapter.MomentImageAdapter;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.moments.entity.Moment;
import com.chat.uikit.moments.entity.MomentMedia;
import com.xinbida.wukongim.entity.WKChannel;

import contacts.ChooseContactsRequest;

import databinding.ActivityMomentPublishBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.moments.model.MomentModel;

import app.network.ApiCallback;

import res.StringRes;

import eventbus.EventBus;

import ui.ToastHelper;

/**
 * 发表朋友圈独立页
 */
public class MomentPublishActivity extends WKBaseActivity<ActivityMomentPublishBinding> {

    /**
     * Cached copies of the picked images, capped at nine by openImagePicker and onImagePicked;
     * list order is upload order and grid order.
     */
    private final List<File> selectedImages = new ArrayList<>();
    /**
     * A non-empty value means edit mode. It selects editMoment over publishMoment and switches the
     * title and button text.
     */
    private String editMomentId;
    /**
     * The moment loaded for editing, null when creating. Its media list is sent unchanged when no
     * new media was picked.
     */
    private Moment moment;
    private MomentImageAdapter adapter;
    /**
     * Set by submitMoment and cleared on publish success, publish failure or any upload error, so
     * repeated taps cannot start parallel uploads.
     */
    private boolean submitting = false;
    /**
     * Codes 1 to 4 follow the visibility dialog order: public, private, selected users, excluded
     * users.
     */
    private int visibility = 1;
    /**
     * Channel IDs used only by codes 3 and 4; cleared whenever code 1 or 2 is chosen.
     */
    private final List<String> visibilityUsers = new ArrayList<>();
    private File videoFile;
    private File thumbFile;
    /**
     * Length in whole seconds, or 0 when unknown.
     */
    private int videoDuration;

    /**
     * Registered as field initializers so both launchers exist before the activity starts, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onImagePicked);
    private final ActivityResultLauncher<Intent> videoPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onVideoPicked);

    /**
     * Drops the picked video and its metadata. The label is hidden only when not editing, because
     * in edit mode videoTv shows the summary of the kept media instead.
     */
    private void clearVideo() {
        videoFile = null;
        thumbFile = null;
        videoDuration = 0;
        if (moment == null) {
            wkVBinding.videoTv.setVisibility(View.GONE);
        }
    }

    /**
     * Copies a content URI into the cache directory and returns the copy, or null if the stream
     * cannot be opened or any step throws; callers skip null results. The name holds the time and
     * the current image count, so the third image copied at time T becomes moment_upload_T_2 with
     * the MIME-derived extension.
     */
    private File copyUriToCache(Uri uri) {
        try {
            String mimeType = getContentResolver().getType(uri);
            String ext = mimeType != null
                    ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                    : "jpg";
            // Falls back to jpg when the MIME type has no known extension.
            if (TextUtils.isEmpty(ext)) {
                ext = "jpg";
            }
            String name = "moment_upload_" + System.currentTimeMillis() + "_" + selectedImages.size() + "." + ext;
            File out = new File(getCacheDir(), name);
            try (InputStream input = getContentResolver().openInputStream(uri);
                 OutputStream output = new FileOutputStream(out)) {
                if (input == null) {
                    return null;
                }
                byte[] buf = new byte[8192];
                int count;
                while ((count = input.read(buf)) > 0) {
                    output.write(buf, 0, count);
                }
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Text is trimmed before the emptiness check, so whitespace alone counts as empty. An edit
     * with no text and no new media still proceeds when the loaded moment already has media.
     */
    private void submitMoment() {
        if (submitting) {
            return;
        }
        String content = wkVBinding.contentEt.getText() == null
                ? ""
                : wkVBinding.contentEt.getText().toString().trim();
        boolean editHasPreservedMedia = moment != null
                && moment.media != null
                && !moment.media.isEmpty();
        if (TextUtils.isEmpty(content) && selectedImages.isEmpty() && videoFile == null
                && !editHasPreservedMedia) {
            showToast(getString(StringRes.moment_publish_empty));
            return;
        }

        submitting = true;
        wkVBinding.statusTv.setVisibility(View.VISIBLE);
        // A video takes priority, then new images. Otherwise only text is sent, with the existing
        // media when editing or an empty list when creating.
        if (videoFile != null) {
            uploadThumbThenPublish(content);
        } else if (!selectedImages.isEmpty()) {
            uploadImagesThenPublish(0, new ArrayList<>(), content);
        } else {
            // Picking new images or a video replaces the old media entirely; this branch is the
            // only one that keeps it.
            List<MomentMedia> keepMedia = moment == null ? new ArrayList<>() : moment.media;
            publishMoment(content, keepMedia);
        }
    }

    /**
     * Reads the duration, given in milliseconds, and truncates it to seconds, so "65432" becomes
     * 65. It saves the frame at one second (1,000,000 microseconds) as a JPEG at quality 85. On
     * any failure the duration stays 0 and thumbFile stays null, and publishing then goes ahead
     * with an empty thumb path.
     */
    private void extractVideoInfo(File video) {
        videoDuration = 0;
        thumbFile = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                videoDuration = (int) (Long.parseLong(duration) / 1000);
            }
            Bitmap thumb = retriever.getFrameAtTime(1_000_000);
            if (thumb != null) {
                File out = new File(getCacheDir(), "moment_thumb_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    thumb.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                }
                thumbFile = out;
            }
        } catch (Exception ignored) {
            // metadata optional
        } finally {
            try {
                // Runs in finally so the retriever's native resources are freed even after a
                // failed read.
                retriever.release();
            } catch (Exception ignored) {
                // release failure is ignored
            }
        }
    }

    /**
     * The second step of a video submit. It uploads the video itself and publishes a single media
     * entry of kind "video" that carries the server path, the uploaded thumb path and the duration
     * in seconds.
     */
    private void uploadVideoThenPublish(String content, String thumbPath) {
        MomentModel.getInstance().uploadMedia(videoFile.getAbsolutePath(), videoFile.getName(), new MomentModel.UploadCallback() {
            @Override
            public void onUploaded(String path) {
                MomentMedia media = new MomentMedia();
                media.kind = "video";
                media.path = path;
                media.thumb_path = thumbPath;
                media.duration = videoDuration;
                List<MomentMedia> list = new ArrayList<>();
                list.add(media);
                publishMoment(content, list);
            }

            @Override
            public void onError() {
                resetPublishState();
            }
        });
    }

    /**
     * Rebuilds the grid from absolute paths. A sentinel add cell is appended only while no video
     * is picked and fewer than nine images are chosen. With nine images there is no add cell; with
     * a video picked the list is empty and the grid is hidden.
     */
    private void refreshImageGrid() {
        List<String> items = new ArrayList<>();
        for (File file : selectedImages) {
            items.add(file.getAbsolutePath());
        }
        if (videoFile == null && selectedImages.size() < 9) {
            items.add("__MOMENT_ADD_CELL__");
        }
        adapter.setList(items);
        wkVBinding.imageRv.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void showMediaPickerDialog() {
        String[] items = new String[]{
                getString(StringRes.moment_choose_image),
                getString(StringRes.moment_choose_video)
        };
        // Index 0 opens the image picker; any other choice opens the video picker.
        new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        openImagePicker();
                    } else {
                        openVideoPicker();
                    }
                })
                .show();
    }

    private void showVisibilityDialog(View anchor) {
        String[] items = new String[]{
                getString(StringRes.moment_visibility_public),
                getString(StringRes.moment_visibility_private),
                getString(StringRes.moment_visibility_selected),
                getString(StringRes.moment_visibility_excluded)
        };
        new AlertDialog.Builder(this)
                .setItems(items, (dialog, which) -> {
                    // Turns the list index into a visibility code, so the third entry gives 3.
                    // Codes 3 and 4 are applied only after contacts are chosen, and a cancelled
                    // pick leaves the old setting.
                    int newVisibility = which + 1;
                    if (newVisibility == 3 || newVisibility == 4) {
                        openContactPicker(newVisibility);
                    } else {
                        visibility = newVisibility;
                        visibilityUsers.clear();
                        updateVisibilityLabel();
                    }
                })
                .show();
    }

    /**
     * Appends the user count for codes 3 and 4 when users exist. Any unrecognised code falls
     * through to the public label.
     */
    private void updateVisibilityLabel() {
        String label;
        switch (visibility) {
            case 2:
                label = getString(StringRes.moment_visibility_private);
                break;
            case 3:
                label = getString(StringRes.moment_visibility_selected)
                        + (visibilityUsers.isEmpty() ? "" : "：" + getString(StringRes.moment_visibility_user_count, visibilityUsers.size()));
                break;
            case 4:
                label = getString(StringRes.moment_visibility_excluded)
                        + (visibilityUsers.isEmpty() ? "" : "：" + getString(StringRes.moment_visibility_user_count, visibilityUsers.size()));
                break;
            case 1:
            default:
                label = getString(StringRes.moment_visibility_public);
                break;
        }
        wkVBinding.visibilityTv.setText(getString(StringRes.moment_visibility_label) + "：" + label);
    }

    /**
     * Fetches the moment being edited and fills the form. On failure it shows the server message
     * and closes the screen, since editing cannot go on without the original.
     */
    private void loadMomentForEdit() {
        MomentModel.getInstance().loadMomentDetail(editMomentId, new ApiCallback() {
            // A helper inside the anonymous callback, reached only through onSuccess, which casts
            // the result to Moment.
            void onMomentLoaded(Moment detail) {
                moment = detail;
                wkVBinding.contentEt.setText(detail.content == null ? "" : detail.content);
                // A stored visibility of 0 is shown and sent as public (1).
                visibility = detail.visibility == 0 ? 1 : detail.visibility;
                visibilityUsers.clear();
                if (detail.visibility_users != null) {
                    visibilityUsers.addAll(detail.visibility_users);
                }
                updateVisibilityLabel();
                if (detail.media != null && !detail.media.isEmpty()) {
                    wkVBinding.videoTv.setVisibility(View.VISIBLE);
                    if ("video".equals(detail.media_kind)) {
                        wkVBinding.videoTv.setText(StringRes.moment_has_video);
                    } else {
                        // For non-video moments, only entries whose kind is "image" are counted
                        // for the summary label.
                        int count = 0;
                        for (MomentMedia item : detail.media) {
                            if ("image".equals(item.kind)) {
                                count++;
                            }
                        }
                        wkVBinding.videoTv.setText(getString(StringRes.moment_image_count, count));
                    }
                }
            }

            @Override
            public void onSuccess(Object o) {
                onMomentLoaded((Moment) o);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast(msg);
                finish();
            }
        });
    }

    /**
     * Multi-select results arrive in ClipData and single picks in getData; both are gathered into
     * one list. New images are appended to those already chosen and stop at nine in total, so
     * picking five with seven chosen adds only two. Copies that fail are skipped silently.
     */
    private void onImagePicked(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        Intent data = result.getData();
        List<Uri> uris = new ArrayList<>();
        if (data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Any picked video is dropped so that images and video never go out together.
        clearVideo();
        for (Uri uri : uris) {
            if (selectedImages.size() >= 9) {
                break;
            }
            File file = copyUriToCache(uri);
            if (file != null) {
                selectedImages.add(file);
            }
        }
        refreshImageGrid();
    }

    /**
     * The image list is cleared only after the video copy succeeds, so a failed copy keeps the
     * current images.
     */
    private void onVideoPicked(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null || result.getData().getData() == null) {
            return;
        }
        File file = copyUriToCache(result.getData().getData());
        if (file != null) {
            selectedImages.clear();
            videoFile = file;
            // Refreshing while videoFile is set leaves the grid with no cells, which hides it.
            refreshImageGrid();
            extractVideoInfo(videoFile);
            wkVBinding.videoTv.setVisibility(View.VISIBLE);
            // Shows the cached file name, with the duration in seconds appended only when
            // extraction found one.
            wkVBinding.videoTv.setText(file.getName() + (videoDuration > 0 ? "（" + videoDuration + "s）" : ""));
        }
    }

    @SuppressWarnings("unchecked")
    private void openContactPicker(int newVisibility) {
        EventBus.getInstance().invoke("choose_contacts", new ChooseContactsRequest(-1, true, false, null, ids -> {
            List<String> selected = new ArrayList<>();
            if (ids != null) {
                for (WKChannel channel : (List<WKChannel>) ids) {
                    if (channel != null && !TextUtils.isEmpty(channel.channelID)) {
                        selected.add(channel.channelID);
                    }
                }
            }
            if (selected.isEmpty()) {
                showToast(getString(StringRes.moment_no_contacts_selected));
                return;
            }
            visibility = newVisibility;
            visibilityUsers.clear();
            visibilityUsers.addAll(selected);
            updateVisibilityLabel();
        }));
    }

    /**
     * Uploads the images one after another by calling itself again from each success callback with
     * the next index. Server paths therefore collect in selection order. With three images the
     * status shows 1/3, 2/3 and 3/3, then index 3 reaches the size and the image list is
     * published. An error stops the chain and drops the paths already uploaded, and the next
     * submit starts again from index 0.
     */
    private void uploadImagesThenPublish(int index, List<String> uploaded, String content) {
        if (index >= selectedImages.size()) {
            List<MomentMedia> mediaList = new ArrayList<>();
            for (String path : uploaded) {
                MomentMedia media = new MomentMedia();
                media.kind = "image";
                media.path = path;
                mediaList.add(media);
            }
            publishMoment(content, mediaList);
            return;
        }
        wkVBinding.statusTv.setText(getString(StringRes.moment_uploading_progress, index + 1, selectedImages.size()));
        File file = selectedImages.get(index);
        MomentModel.getInstance().uploadMedia(file.getAbsolutePath(), file.getName(), new MomentModel.UploadCallback() {
            @Override
            public void onUploaded(String path) {
                uploaded.add(path);
                uploadImagesThenPublish(index + 1, uploaded, content);
            }

            @Override
            public void onError() {
                resetPublishState();
            }
        });
    }

    /**
     * The first step of a video submit. The thumbnail is uploaded first so its server path can go
     * into the video entry; without a thumbnail the video is uploaded with an empty thumb path.
     */
    private void uploadThumbThenPublish(String content) {
        if (thumbFile != null) {
            MomentModel.getInstance().uploadMedia(thumbFile.getAbsolutePath(), thumbFile.getName(), new MomentModel.UploadCallback() {
                @Override
                public void onUploaded(String path) {
                    uploadVideoThenPublish(content, path);
                }

                @Override
                public void onError() {
                    resetPublishState();
                }
            });
            return;
        }
        uploadVideoThenPublish(content, "");
    }

    /**
     * Sends the final request and closes the screen on success. On failure it clears submitting
     * and shows the server message so the user can retry; the status line stays visible.
     */
    private void publishMoment(String content, List<MomentMedia> media) {
        ApiCallback callback = new ApiCallback() {
            void onPublished(Moment published) {
                submitting = false;
                ToastHelper.getInstance().show(getString(StringRes.moment_publish_success));
                finish();
            }

            @Override
            public void onSuccess(Object o) {
                onPublished((Moment) o);
            }

            @Override
            public void onFail(int code, String msg) {
                submitting = false;
                showToast(msg);
            }
        };
        // Edit mode sends the same content, media and visibility fields to editMoment with the
        // moment ID.
        if (!TextUtils.isEmpty(editMomentId)) {
            MomentModel.getInstance().editMoment(editMomentId, content, media, visibility, visibilityUsers, callback);
        } else {
            MomentModel.getInstance().publishMoment(content, media, visibility, visibilityUsers, callback);
        }
    }

    /**
     * Clears submitting so the button works again, and shows the failure text both in the status
     * line and as a toast.
     */
    private void resetPublishState() {
        submitting = false;
        wkVBinding.statusTv.setText(StringRes.moment_upload_failed);
        showToast(getString(StringRes.moment_upload_failed));
    }

    /**
     * Allows a single video only; the chooser lets the user pick the source app.
     */
    private void openVideoPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        videoPickerLauncher.launch(Intent.createChooser(intent, getString(StringRes.moment_choose_video)));
    }

    /**
     * Refuses at nine images before opening the picker, and allows multiple selection otherwise.
     */
    private void openImagePicker() {
        if (selectedImages.size() >= 9) {
            showToast(getString(StringRes.moment_image_limit));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imagePickerLauncher.launch(Intent.createChooser(intent, getString(StringRes.moment_choose_image)));
    }

    @Override
    protected void initView() {
        // Three-column grid for the thumbnails and the add cell.
        wkVBinding.imageRv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MomentImageAdapter();
        wkVBinding.imageRv.setAdapter(adapter);
        adapter.setOnAddClickListener(this::showMediaPickerDialog);
        // Tapping an image cell removes the first chosen image with the same path; tapping the add
        // cell or a null item does nothing.
        adapter.setOnItemClickListener((listAdapter, v, position) -> {
            String path = (String) listAdapter.getItem(position);
            if (path == null || "__MOMENT_ADD_CELL__".equals(path)) {
                return;
            }
            for (int i = 0; i < selectedImages.size(); i++) {
                if (TextUtils.equals(selectedImages.get(i).getAbsolutePath(), path)) {
                    selectedImages.remove(i);
                    break;
                }
            }
            refreshImageGrid();
        });

        // editMomentId is read in initPresenter; when it is set, the stored moment is loaded to
        // fill the form.
        if (!TextUtils.isEmpty(editMomentId)) {
            loadMomentForEdit();
        }
        updateVisibilityLabel();
        refreshImageGrid();
    }

    @Override
    protected void initListener() {
        // Tapping the video label clears the picked video; tapping the visibility label opens the
        // visibility dialog.
        wkVBinding.videoTv.setOnClickListener(this::onVideoClearClick);
        wkVBinding.visibilityTv.setOnClickListener(this::showVisibilityDialog);
    }

    /**
     * Unlike clearVideo alone, this hides the label even in edit mode. That does not touch
     * moment.media, which submitMoment still keeps when no new media is picked.
     */
    private void onVideoClearClick(View v) {
        clearVideo();
        wkVBinding.videoTv.setVisibility(View.GONE);
        refreshImageGrid();
    }

    @Override
    protected String getRightTvText(TextView textView) {
        // The right-hand button reads "publish" for a new moment and "save" when editing.
        return TextUtils.isEmpty(editMomentId) ? getString(StringRes.moment_publish) : getString(StringRes.moment_save);
    }

    @Override
    protected ActivityMomentPublishBinding getViewBinding() {
        return ActivityMomentPublishBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initPresenter() {
        // The intent extra that switches the screen into edit mode.
        editMomentId = getIntent().getStringExtra("edit_moment_id");
    }

    /**
     * Restores the text, the visibility and its users, and the cached images whose files still
     * exist. Paths whose cache files are gone are skipped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        wkVBinding.contentEt.setText(savedInstanceState.getString("p8b2_content", ""));
        ArrayList<String> paths = savedInstanceState.getStringArrayList("p8b2_images");
        if (paths != null) {
            selectedImages.clear();
            for (String path : paths) {
                File file = new File(path);
                if (file.exists()) {
                    selectedImages.add(file);
                }
            }
            refreshImageGrid();
        }
        visibility = savedInstanceState.getInt("moments_visibility", 1);
        ArrayList<String> users = savedInstanceState.getStringArrayList("moments_vis_users");
        if (users != null) {
            visibilityUsers.clear();
            visibilityUsers.addAll(users);
        }
        updateVisibilityLabel();
    }

    /**
     * Saves the text, image paths, visibility code and user IDs under the keys read back in
     * onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("p8b2_content", wkVBinding.contentEt.getText().toString());
        ArrayList<String> paths = new ArrayList<>();
        for (File file : selectedImages) {
            paths.add(file.getAbsolutePath());
        }
        outState.putStringArrayList("p8b2_images", paths);
        outState.putInt("moments_visibility", visibility);
        outState.putStringArrayList("moments_vis_users", new ArrayList<>(visibilityUsers));
    }

    /**
     * The top-bar right button starts submission after the base class handles the click.
     */
    @Override
    protected void rightLayoutClick() {
        super.rightLayoutClick();
        submitMoment();
    }

    /**
     * The title says publish for a new moment and edit when an ID was passed in.
     */
    @Override
    protected void setTitle(TextView textView) {
        textView.setText(TextUtils.isEmpty(editMomentId) ? getString(StringRes.moment_publish) : getString(StringRes.moment_edit));
    }
}
