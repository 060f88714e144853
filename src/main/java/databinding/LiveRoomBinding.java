/*
 * Gives typed, final references to the seventeen child views of the live_room layout, plus its
 * FrameLayout root. inflate builds the tree with no parent and hands it to bind, which only calls
 * the private constructor. The constructor casts the root first and then fetches every view once
 * through require. No state is kept beyond these fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/live_room.xml. */
public final class LiveRoomBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final androidx.recyclerview.widget.RecyclerView messageList;
    /**
     * The buttons are typed as plain View, which is enough for click listeners and visibility and
     * lets the layout use any view class under these ids. Narrowing a field's type ties the layout
     * to that class.
     */
    public final View closeButton;
    public final View sendButton;
    public final View likeButton;
    public final View emojiButton;
    public final ViewGroup emojiContainer;
    public final View emojiPanel;
    public final EditText inputView;
    public final TextView avatarView;
    public final TextView anchorNameView;
    public final TextView titleView;
    public final TextView onlineCountView;
    public final TextView noticeView;
    public final TextView rewardProgressView;
    public final ViewGroup bannerContainer;
    public final ViewGroup heartLayer;
    /**
     * playerView comes from the media3 UI library, so this binding compiles only with that library
     * on the classpath.
     */
    public final androidx.media3.ui.PlayerView playerView;

    private LiveRoomBinding(View root) {
        rootView = (FrameLayout) root;
        messageList = require(root, R.id.messageList);
        closeButton = require(root, R.id.closeButton);
        sendButton = require(root, R.id.sendButton);
        likeButton = require(root, R.id.likeButton);
        emojiButton = require(root, R.id.emojiButton);
        emojiContainer = require(root, R.id.emojiContainer);
        emojiPanel = require(root, R.id.emojiPanel);
        inputView = require(root, R.id.inputView);
        avatarView = require(root, R.id.avatarView);
        anchorNameView = require(root, R.id.anchorNameView);
        titleView = require(root, R.id.titleView);
        onlineCountView = require(root, R.id.onlineCountView);
        noticeView = require(root, R.id.noticeView);
        rewardProgressView = require(root, R.id.rewardProgressView);
        bannerContainer = require(root, R.id.bannerContainer);
        heartLayer = require(root, R.id.heartLayer);
        playerView = require(root, R.id.playerView);
    }

    @NonNull
    public static LiveRoomBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing a null parent with attachToRoot false leaves the returned root detached. The
        // caller must add getRoot() to a window or container itself, and the root element's
        // layout_ attributes have no parent from which to build layout params.
        return bind(inflater.inflate(R.layout.live_room, null, false));
    }

    @NonNull
    public static LiveRoomBinding bind(@NonNull View view) {
        return new LiveRoomBinding(view);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
