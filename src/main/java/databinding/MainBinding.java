/*
 * Gives typed, final references to the views of the splash layout main. Only the logo is typed as
 * ImageView. Title, slogan, bottom area and the three dots are plain View, so the layout may use
 * any class for them. inflate and bind both end in the private constructor, which casts the
 * FrameLayout root and fetches each view once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of the splash layout (main.xml). */
public final class MainBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final ImageView splashLogo;
    public final View splashTitle;
    public final View splashSlogan;
    public final View splashBottom;
    /**
     * Each dot is its own field bound to its own id, so adding a dot needs a new id, a new field
     * and a new lookup in the constructor.
     */
    public final View dot1;
    public final View dot2;
    public final View dot3;

    private MainBinding(View root) {
        rootView = (FrameLayout) root;
        splashLogo = require(root, R.id.splashLogo);
        splashTitle = require(root, R.id.splashTitle);
        splashSlogan = require(root, R.id.splashSlogan);
        splashBottom = require(root, R.id.splashBottom);
        dot1 = require(root, R.id.dot1);
        dot2 = require(root, R.id.dot2);
        dot3 = require(root, R.id.dot3);
    }

    @NonNull
    public static MainBinding inflate(@NonNull LayoutInflater inflater) {
        // The returned root is detached; the caller attaches it, for example through
        // setContentView with getRoot().
        return bind(inflater.inflate(R.layout.main, null, false));
    }

    @NonNull
    public static MainBinding bind(@NonNull View view) {
        return new MainBinding(view);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
