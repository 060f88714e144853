/*
 * A view binding for the message notice settings layout. inflate inflates it with no parent and
 * passes the root to bind. The constructor casts the root to LinearLayout and finds the three
 * switches, the keep-alive guide and the mute list container by id through require. Each field is
 * final.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_msg_notices_setting.xml. */
public final class ActMsgNoticesSettingBinding implements ViewBinding {
    private final LinearLayout rootView;
    /**
     * These are android.widget.Switch views, so their state is read and set through isChecked and
     * setChecked.
     */
    public final Switch newMsgNoticeSw;
    public final Switch msgShowDetailSw;
    public final Switch keepAliveSw;
    /**
     * The keep-alive guide is a FrameLayout, unlike the other containers, which are LinearLayouts.
     */
    public final FrameLayout keepAliveGuideLayout;
    public final LinearLayout muteListLayout;

    private ActMsgNoticesSettingBinding(View root) {
        rootView = (LinearLayout) root;
        newMsgNoticeSw = require(root, R.id.newMsgNoticeSw);
        msgShowDetailSw = require(root, R.id.msgShowDetailSw);
        keepAliveSw = require(root, R.id.keepAliveSw);
        keepAliveGuideLayout = require(root, R.id.keepAliveGuideLayout);
        muteListLayout = require(root, R.id.muteListLayout);
    }

    @NonNull
    public static ActMsgNoticesSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_* attributes are ignored and it stays detached.
        return bind(inflater.inflate(R.layout.act_msg_notices_setting, null, false));
    }

    @NonNull
    public static ActMsgNoticesSettingBinding bind(@NonNull View view) {
        return new ActMsgNoticesSettingBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
