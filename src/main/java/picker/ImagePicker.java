/*
 * Picks a single media item. pickImages adds a headless PickFragment, whose onCreate opens the
 * system content picker for the MIME type. onPicked copies the chosen Uri into the cache,
 * optionally sends the copy through CropActivity, and done removes the fragment and reports either
 * a one-item list or a cancel.
 */
package picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.chat.base.glide.ChooseMimeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Picks media with the system's document picker and copies the choice into the app's cache. */
public final class ImagePicker {
    private static final ImagePicker INSTANCE = new ImagePicker();

    public interface PickCallback {
        void onResult(List<MediaItem> list);

        void onCancel();
    }

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    /** Picks up to max items of the type (the system picker gives one), then crops it when crop is set; the camera and compress options are not offered here. */
    public void pickImages(Activity activity, int max, boolean showCamera, ChooseMimeType type,
                           boolean crop, boolean compress, PickCallback callback) {
        // Options reach the fragment through plain fields rather than arguments. They are set
        // before commitNow, so onCreate, which runs inside that commit, already sees them.
        PickFragment fragment = new PickFragment();
        fragment.callback = callback;
        fragment.mimeType = type.mimeType;
        fragment.crop = crop;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
    }

    /** A headless fragment that holds the pick and removes itself with the answer. */
    public static class PickFragment extends Fragment {
        PickCallback callback;
        String mimeType;
        boolean crop;
        /**
         * Both launchers are registered as field initializers, because registerForActivityResult
         * must be called before the fragment is created.
         */
        private final ActivityResultLauncher<String> launcher = registerForActivityResult(
                new ActivityResultContracts.GetContent(), this::onPicked);
        /**
         * A crop counts only with RESULT_OK and data; anything else reaches done with a null path
         * and becomes a cancel.
         */
        private final ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> done(
                        result.getResultCode() == Activity.RESULT_OK && result.getData() != null
                                ? result.getData().getStringExtra("path") : null));

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment that the system recreates has lost these plain fields. Having no callback
            // to answer, it removes itself instead of launching the picker.
            if (callback == null) {
                getParentFragmentManager().beginTransaction().remove(this).commit();
                return;
            }
            // GetContent passes null to onPicked when the user backs out of the picker.
            launcher.launch(mimeType);
        }

        private void onPicked(Uri uri) {
            // A null Uri and a failed copy both give a null path, which ends as a cancel.
            String path = uri == null ? null : copyToCache(requireContext(), uri);
            // Only a copied file is cropped. The crop's output path replaces the copy's path, and
            // the uncropped copy stays in the cache.
            if (path != null && crop) cropLauncher.launch(new Intent(requireContext(), CropActivity.class).putExtra("path", path));
            else done(path);
        }

        private void done(String path) {
            // This removal is committed asynchronously, so it completes after the callback below
            // has run.
            getParentFragmentManager().beginTransaction().remove(this).commit();
            // The result is always a one-item ArrayList, whatever max the caller asked for.
            if (path == null) callback.onCancel();
            else callback.onResult(new ArrayList<>(Collections.singletonList(new MediaItem(path))));
        }
    }

    private static String copyToCache(Context context, Uri uri) {
        // The extension comes from the resolver's MIME type; for example, image/jpeg gives jpg.
        // When that type is unknown, the extension is taken from the Uri's text.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        if (ext == null) ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // Without an extension, the file is named pick_ plus the milliseconds, with no dot.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + (ext == null || ext.isEmpty() ? "" : "." + ext));
        // Both streams close on success and on failure, and any exception, such as an unreadable
        // Uri, gives null.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
