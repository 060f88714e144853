/*
 * Exposes the views of the activity_call layout: two SurfaceViewRenderer instances from the
 * livekit WebRTC package, an AvatarView, several buttons, status texts and panels. inflate creates
 * the tree and routes it through bind to the private constructor. That constructor casts the
 * FrameLayout root and assigns all twenty-one public view fields through require.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/activity_call.xml. */
public final class ActivityCallBinding implements ViewBinding {
    /**
     * The root is declared as FrameLayout, so getRoot returns that type without a further cast,
     * unlike the LinearLayout roots of the other bindings in this package.
     */
    private final FrameLayout rootView;
    public final View connectedPanel;
    public final TextView peerNameText;
    public final com.chat.base.ui.components.AvatarView avatarView;
    public final livekit.org.webrtc.SurfaceViewRenderer remoteRenderer;
    public final livekit.org.webrtc.SurfaceViewRenderer localRenderer;
    public final Button btnCamera;
    public final Button btnMute;
    public final Button btnSpeaker;
    /**
     * Several controls are typed only as View, so callers can attach listeners or change
     * visibility but need their own cast for anything more specific.
     */
    public final View btnHangup;
    public final View btnHangupAlt;
    public final View btnAccept;
    public final View btnReject;
    public final View preConnectPanel;
    public final TextView statusText;
    public final TextView timerText;
    public final View incomingPanel;
    public final View cancelRow;
    public final View localAvatar;
    public final View ringOverlay;
    public final View ringCircle1;
    public final View ringCircle2;

    /**
     * The root is cast to FrameLayout first, so binding a view of any other class throws
     * ClassCastException before any child is resolved.
     */
    private ActivityCallBinding(View root) {
        rootView = (FrameLayout) root;
        connectedPanel = require(root, R.id.connectedPanel);
        peerNameText = require(root, R.id.peerNameText);
        avatarView = require(root, R.id.avatarView);
        remoteRenderer = require(root, R.id.remoteRenderer);
        localRenderer = require(root, R.id.localRenderer);
        btnCamera = require(root, R.id.btnCamera);
        btnMute = require(root, R.id.btnMute);
        btnSpeaker = require(root, R.id.btnSpeaker);
        btnHangup = require(root, R.id.btnHangup);
        btnHangupAlt = require(root, R.id.btnHangupAlt);
        btnAccept = require(root, R.id.btnAccept);
        btnReject = require(root, R.id.btnReject);
        preConnectPanel = require(root, R.id.preConnectPanel);
        statusText = require(root, R.id.statusText);
        timerText = require(root, R.id.timerText);
        incomingPanel = require(root, R.id.incomingPanel);
        cancelRow = require(root, R.id.cancelRow);
        localAvatar = require(root, R.id.localAvatar);
        ringOverlay = require(root, R.id.ringOverlay);
        ringCircle1 = require(root, R.id.ringCircle1);
        ringCircle2 = require(root, R.id.ringCircle2);
    }

    @NonNull
    public static ActivityCallBinding inflate(@NonNull LayoutInflater inflater) {
        // The inflated tree has no parent, so the root's layout_ attributes are not turned into
        // LayoutParams until the caller adds it somewhere.
        return bind(inflater.inflate(R.layout.activity_call, null, false));
    }

    @NonNull
    public static ActivityCallBinding bind(@NonNull View view) {
        return new ActivityCallBinding(view);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
