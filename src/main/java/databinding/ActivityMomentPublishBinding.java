/*
 * Wraps the activity_moment_publish layout and exposes an EditText, three TextViews and a
 * RecyclerView under a LinearLayout root. Instances come from inflate or bind, and both end in the
 * private constructor, where require assigns every field once.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/activity_moment_publish.xml. */
public final class ActivityMomentPublishBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText contentEt;
    public final TextView statusTv;
    public final TextView videoTv;
    public final androidx.recyclerview.widget.RecyclerView imageRv;
    public final TextView visibilityTv;

    private ActivityMomentPublishBinding(View root) {
        rootView = (LinearLayout) root;
        contentEt = require(root, R.id.contentEt);
        statusTv = require(root, R.id.statusTv);
        videoTv = require(root, R.id.videoTv);
        imageRv = require(root, R.id.imageRv);
        visibilityTv = require(root, R.id.visibilityTv);
    }

    @NonNull
    public static ActivityMomentPublishBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_moment_publish, null, false));
    }

    @NonNull
    public static ActivityMomentPublishBinding bind(@NonNull View view) {
        // bind performs no inflation; it only wraps the supplied view, so it suits a view already
        // created by another inflater call.
        return new ActivityMomentPublishBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
