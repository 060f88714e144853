/*
 * Wraps the crop layout, whose root is a LinearLayout holding one CropImageView, and gives typed
 * access to both. inflate and inflateWithParent create the view tree and then call bind, which
 * finds the crop view by its ID.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.canhub.cropper.CropImageView;

import res.Layouts;
import res.ViewIds;

public final class CropLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CropImageView cropImageView;

    private CropLayoutBinding(@NonNull LinearLayout rootView, @NonNull CropImageView cropImageView) {
        this.rootView = rootView;
        this.cropImageView = cropImageView;
    }

    @NonNull
    public static CropLayoutBinding bind(@NonNull View view) {
        // If the child is missing, bind throws a NullPointerException naming the resource, so a
        // layout without this ID fails at binding time rather than on first use.
        int id = ViewIds.cropImageView;
        CropImageView cropImageView = ViewBindings.findChildViewById(view, id);
        if (cropImageView != null) {
            // The cast requires the bound root to be a LinearLayout.
            return new CropLayoutBinding((LinearLayout) view, cropImageView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static CropLayoutBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflateWithParent(layoutInflater, null, false);
    }

    @NonNull
    public static CropLayoutBinding inflateWithParent(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The root is inflated without attaching so the parent's layout params apply, then added
        // by hand only when attachToParent is true.
        View root = layoutInflater.inflate(Layouts.cropLayout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
