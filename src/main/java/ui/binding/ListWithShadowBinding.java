package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.views.ShadowLayout;

import res.Layouts;
import res.ViewIds;

/**
 * Binding for a RelativeLayout root with four required children: image, content layout, recycler
 * view and shadow layout.
 */
public final class ListWithShadowBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppCompatImageView imageView;

    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ShadowLayout shadowLayout;

    private ListWithShadowBinding(@NonNull RelativeLayout relativeLayout, @NonNull AppCompatImageView appCompatImageView, @NonNull RelativeLayout relativeLayout2, @NonNull RecyclerView recyclerView, @NonNull ShadowLayout shadowLayout) {
        this.rootView = relativeLayout;
        this.imageView = appCompatImageView;
        this.contentLayout = relativeLayout2;
        this.recyclerView = recyclerView;
        this.shadowLayout = shadowLayout;
    }

    @NonNull
    public static ListWithShadowBinding bind(@NonNull View view) {
        // Lookups run in order: image, content, recycler, shadow. id is moved to whichever lookup
        // failed, so the exception names the first missing view. If the image is missing, id stays
        // at imageView.
        int id = ViewIds.imageView;
        AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(view, id);
        if (appCompatImageView != null) {
            int id2 = ViewIds.contentLayout;
            RelativeLayout relativeLayout = ViewBindings.findChildViewById(view, id2);
            if (relativeLayout != null) {
                int id3 = ViewIds.recyclerView;
                RecyclerView recyclerView = ViewBindings.findChildViewById(view, id3);
                if (recyclerView != null) {
                    int id4 = ViewIds.shadowLayout;
                    ShadowLayout shadowLayout = ViewBindings.findChildViewById(view, id4);
                    if (shadowLayout != null) {
                        // All four were found. The cast means the bound view itself must be a
                        // RelativeLayout.
                        return new ListWithShadowBinding((RelativeLayout) view, appCompatImageView, relativeLayout, recyclerView, shadowLayout);
                    }
                    id = id4;
                } else {
                    id = id3;
                }
            } else {
                id = id2;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ListWithShadowBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflateWithParent(layoutInflater, null, false);
    }

    @NonNull
    public static ListWithShadowBinding inflateWithParent(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated detached so the parent only provides layout params. An explicit addView follows
        // when asked.
        View inflate = layoutInflater.inflate(Layouts.listWithShadowLayout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
