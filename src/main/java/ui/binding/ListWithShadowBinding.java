/*
 * Binds a RelativeLayout root to its four required children: an image view, a content
 * RelativeLayout, a RecyclerView and a ShadowLayout. bind looks them up in that fixed order and
 * either returns a binding holding all four or throws for the first one it cannot find. The
 * inflate methods build the tree and then delegate to bind.
 */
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

    private ListWithShadowBinding(@NonNull RelativeLayout rootView, @NonNull AppCompatImageView imageView, @NonNull RelativeLayout contentLayout, @NonNull RecyclerView recyclerView, @NonNull ShadowLayout shadowLayout) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.contentLayout = contentLayout;
        this.recyclerView = recyclerView;
        this.shadowLayout = shadowLayout;
    }

    @NonNull
    public static ListWithShadowBinding bind(@NonNull View view) {
        // id is reassigned to the ID of whichever lookup failed, so the exception names the first
        // missing child. If contentLayout is absent, the message names contentLayout even when
        // later children are also absent.
        int id = ViewIds.imageView;
        AppCompatImageView imageView = ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            int contentLayoutId = ViewIds.contentLayout;
            RelativeLayout contentLayout = ViewBindings.findChildViewById(view, contentLayoutId);
            if (contentLayout != null) {
                int recyclerViewId = ViewIds.recyclerView;
                RecyclerView recyclerView = ViewBindings.findChildViewById(view, recyclerViewId);
                if (recyclerView != null) {
                    int shadowLayoutId = ViewIds.shadowLayout;
                    ShadowLayout shadowLayout = ViewBindings.findChildViewById(view, shadowLayoutId);
                    if (shadowLayout != null) {
                        // The root itself must be a RelativeLayout; any other root type fails this
                        // cast.
                        return new ListWithShadowBinding((RelativeLayout) view, imageView, contentLayout, recyclerView, shadowLayout);
                    }
                    id = shadowLayoutId;
                } else {
                    id = recyclerViewId;
                }
            } else {
                id = contentLayoutId;
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the numeric ID into its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ListWithShadowBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflateWithParent(layoutInflater, null, false);
    }

    @NonNull
    public static ListWithShadowBinding inflateWithParent(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflating with attachToParent false lets the parent supply layout params, while the
        // explicit addView below does the attaching.
        View root = layoutInflater.inflate(Layouts.listWithShadowLayout, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
