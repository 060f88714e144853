/*
 * Gives typed access to the fragment_me layout: an AvatarView from com.chat.base, seven TextViews
 * and a LinearLayout container under a LinearLayout root. The static factories route through the
 * private constructor, which casts the root and assigns all nine fields with require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/fragment_me.xml. */
public final class FragmentMeBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * AvatarView is the same component type as the field in ActivityCallBinding, so code written
     * against it works with either binding's field.
     */
    public final com.chat.base.ui.components.AvatarView avatarView;
    public final TextView nameTv;
    public final TextView shortNoTv;
    public final TextView defaultAvatarTv;
    public final TextView walletTv;
    public final TextView msgNoticeTv;
    public final TextView appLockTv;
    public final TextView screenshotTv;
    public final LinearLayout chatBgLayout;

    private FragmentMeBinding(View root) {
        // A root that is not a LinearLayout throws ClassCastException here, and no binding is
        // created.
        rootView = (LinearLayout) root;
        avatarView = require(root, R.id.avatarView);
        nameTv = require(root, R.id.nameTv);
        shortNoTv = require(root, R.id.shortNoTv);
        defaultAvatarTv = require(root, R.id.defaultAvatarTv);
        walletTv = require(root, R.id.walletTv);
        msgNoticeTv = require(root, R.id.msgNoticeTv);
        appLockTv = require(root, R.id.appLockTv);
        screenshotTv = require(root, R.id.screenshotTv);
        chatBgLayout = require(root, R.id.chatBgLayout);
    }

    @NonNull
    public static FragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.fragment_me, null, false));
    }

    @NonNull
    public static FragmentMeBinding bind(@NonNull View view) {
        return new FragmentMeBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
