/*
 * Crop screen opened by ImagePicker. initView decodes the file named by the extra path into the
 * cropper. The done action passes the cropped bitmap to a background thread, which writes it as a
 * JPEG in the cache directory and then sets the result and finishes on the main thread. A failed
 * save finishes without RESULT_OK, so the caller gets a cancel.
 */
package picker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.chat.base.base.MainThread;
import com.chat.base.base.WKBaseActivity;
import com.test.demo2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.concurrent.NamedThreadFactory;
import ui.binding.CropLayoutBinding;

/**
 * The crop step of a pick: shows the image at extra "path" in the cropper; "done" writes the
 * cropped part to the cache and answers RESULT_OK with its path (extra "path").
 */
public class CropActivity extends WKBaseActivity<CropLayoutBinding> {
    /**
     * One static thread, shared by every instance, runs saves one at a time and off the main
     * thread.
     */
    private static final Executor SAVER = Executors.newSingleThreadExecutor(new NamedThreadFactory("crop-save"));

    @Override
    protected CropLayoutBinding getViewBinding() {
        return CropLayoutBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.crop_title);
    }

    @Override
    protected String getRightTvText(TextView rightTv) {
        return getString(R.string.crop_done);
    }

    @Override
    protected void initView() {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(getIntent().getStringExtra("path"))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = null;
        }
        // A file that is not an image also ends here, since decodeStream returns null for it. The
        // screen then closes with no result, which ImagePicker reports as a cancel.
        if (bitmap == null) {
            finish();
            return;
        }
        wkVBinding.cropImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void rightLayoutClick() {
        Bitmap cropped = wkVBinding.cropImageView.getCroppedImage();
        // With no crop area yet, the tap does nothing and the screen stays open.
        if (cropped == null) return;
        // Each save goes to a new file named by the current milliseconds, and earlier crops stay
        // in the cache.
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        SAVER.execute(() -> {
            boolean saved;
            try (OutputStream out = new FileOutputStream(file)) {
                // Quality is 90 on a 0 to 100 scale; compress returns false if it cannot write the
                // image.
                saved = cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                saved = false;
            }
            // The posted lambda needs an effectively final copy of saved.
            boolean ok = saved;
            MainThread.post(() -> {
                if (ok) setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                finish();
            });
        });
    }
}
