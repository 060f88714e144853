/*
 * Gives typed access to a crop layout whose root view is itself the CropImageView, so one view
 * serves as both getRoot() and the cropImageView field. inflate inflates without attaching, adds
 * the view to the parent only when asked, then hands it to bind.
 */
package app.cropper.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.canhub.cropper.CropImageView;
import com.canhub.cropper.R;

import androidx.viewbinding.ViewBinding;

public final class CropImageBinding implements ViewBinding {
    private final CropImageView rootView;

    public final CropImageView cropImageView;

    private CropImageBinding(
            CropImageView rootView,
            CropImageView cropImageView
    ) {
        this.rootView = rootView;
        this.cropImageView = cropImageView;
    }

    @Override
    public CropImageView getRoot() {
        return rootView;
    }

    public static CropImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CropImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.crop_image_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CropImageBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root is cast rather than searched, so bind throws ClassCastException for a view that
        // is not a CropImageView.
        CropImageView cropImageView = (CropImageView) rootView;

      return new CropImageBinding(
                (CropImageView) rootView,
                cropImageView
      );
    }
}
