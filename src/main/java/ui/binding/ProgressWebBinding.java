/*
 * Binds a LinearLayout root that holds a ProgressBar and a BridgeWebView. bind checks for them in
 * that order and throws for the first one missing; the inflate methods create the view tree and
 * hand it to bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chat.base.jsbrigde.BridgeWebView;

import res.Layouts;
import res.ViewIds;

public final class ProgressWebBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final BridgeWebView webView;

    private ProgressWebBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressBar, @NonNull BridgeWebView webView) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    @NonNull
    public static ProgressWebBinding bind(@NonNull View view) {
        int id = ViewIds.progressBar;
        ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
        if (progressBar != null) {
            // The web view's ID is looked up inline and only copied into id when this lookup
            // fails, so the error message then names the web view rather than the progress bar.
            BridgeWebView webView = ViewBindings.findChildViewById(view, ViewIds.webView);
            if (webView != null) {
                // The cast requires the root to be a LinearLayout.
                return new ProgressWebBinding((LinearLayout) view, progressBar, webView);
            }
            id = ViewIds.webView;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ProgressWebBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root's XML layout params are not resolved against any parent, and
        // nothing is attached.
        return inflateWithParent(layoutInflater, null, false);
    }

    @NonNull
    public static ProgressWebBinding inflateWithParent(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Attaching is left to the addView below so that bind always receives the inflated root
        // itself.
        View root = layoutInflater.inflate(Layouts.progressWebLayout, viewGroup, false);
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
