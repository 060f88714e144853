/*
 * Binds the group_call layout and exposes four TextViews, two View panels, four View-typed
 * controls, three Buttons and a GridLayout under a LinearLayout root. inflate creates the tree,
 * bind wraps it, and the private constructor casts the root and fills all fourteen public final
 * fields through require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/group_call.xml. */
public final class GroupCallBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvTitle;
    public final TextView tvStatus;
    public final TextView tvDuration;
    public final TextView tvMemberCount;
    public final View layoutIncoming;
    public final View layoutInCall;
    public final View btnAccept;
    public final View btnReject;
    public final View btnHangup;
    /**
     * btnAccept through btnSwitchCamera are typed as View, while btnMute, btnCamera and btnSpeaker
     * are Buttons whose text callers can set directly.
     */
    public final View btnSwitchCamera;
    public final Button btnMute;
    public final Button btnCamera;
    public final Button btnSpeaker;
    /**
     * Typing this field as GridLayout lets callers add child views and set row or column counts
     * without casting.
     */
    public final GridLayout gridVideos;

    private GroupCallBinding(View root) {
        rootView = (LinearLayout) root;
        tvTitle = require(root, R.id.tvTitle);
        tvStatus = require(root, R.id.tvStatus);
        tvDuration = require(root, R.id.tvDuration);
        tvMemberCount = require(root, R.id.tvMemberCount);
        layoutIncoming = require(root, R.id.layoutIncoming);
        layoutInCall = require(root, R.id.layoutInCall);
        btnAccept = require(root, R.id.btnAccept);
        btnReject = require(root, R.id.btnReject);
        btnHangup = require(root, R.id.btnHangup);
        btnSwitchCamera = require(root, R.id.btnSwitchCamera);
        btnMute = require(root, R.id.btnMute);
        btnCamera = require(root, R.id.btnCamera);
        btnSpeaker = require(root, R.id.btnSpeaker);
        gridVideos = require(root, R.id.gridVideos);
    }

    @NonNull
    public static GroupCallBinding inflate(@NonNull LayoutInflater inflater) {
        // The tree is inflated detached, so the caller attaches getRoot().
        return bind(inflater.inflate(R.layout.group_call, null, false));
    }

    @NonNull
    public static GroupCallBinding bind(@NonNull View view) {
        return new GroupCallBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
