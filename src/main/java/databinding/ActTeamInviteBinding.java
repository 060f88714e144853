/*
 * Binds the act_team_invite layout and exposes ten child views under its LinearLayout root: text
 * fields, a Button, a ProgressBar and three LinearLayout containers. Construction runs through
 * inflate, then bind, then the private constructor, which resolves every field by id with require
 * in declaration order.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.test.demo2.R;

import static com.chat.base.utils.Bindings.require;

/** Binding of layout/act_team_invite.xml. */
public final class ActTeamInviteBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView codeTv;
    public final TextView linkTv;
    public final Button copyBtn;
    public final TextView levelTv;
    public final TextView superiorTv;
    public final TextView statsTv;
    public final ProgressBar rewardProgress;
    public final LinearLayout tiersLayout;
    public final LinearLayout recordsList;
    public final LinearLayout membersList;

    /**
     * The fields are final and public, so callers read or configure the views directly but cannot
     * swap them for other instances.
     */
    private ActTeamInviteBinding(View root) {
        rootView = (LinearLayout) root;
        codeTv = require(root, R.id.codeTv);
        linkTv = require(root, R.id.linkTv);
        copyBtn = require(root, R.id.copyBtn);
        levelTv = require(root, R.id.levelTv);
        superiorTv = require(root, R.id.superiorTv);
        statsTv = require(root, R.id.statsTv);
        rewardProgress = require(root, R.id.rewardProgress);
        tiersLayout = require(root, R.id.tiersLayout);
        recordsList = require(root, R.id.recordsList);
        membersList = require(root, R.id.membersList);
    }

    @NonNull
    public static ActTeamInviteBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.act_team_invite, null, false));
    }

    @NonNull
    public static ActTeamInviteBinding bind(@NonNull View view) {
        // bind accepts a view inflated elsewhere, but it must be this layout's root, because the
        // constructor casts it to LinearLayout.
        return new ActTeamInviteBinding(view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
