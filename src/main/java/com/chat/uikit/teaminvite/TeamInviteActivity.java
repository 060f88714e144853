/*
 * Fills the signed-in user's team invite page from four independent loads on TeamInviteModel. Each
 * load fills its own part of the layout when it returns, in whatever order the responses come. The
 * profile load writes the code, link, level, superior and counts; the rewards load sets the
 * progress bar and tier grid; records and members each rebuild a list of rows. A failure only
 * toasts the server's message and leaves that part as it was.
 */
package com.chat.uikit.teaminvite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.base.base.WKBaseActivity;
import com.chat.uikit.teaminvite.entity.TeamInviteMe;
import com.chat.uikit.teaminvite.entity.TeamInviteRecord;
import com.chat.uikit.teaminvite.entity.TeamInviteRewardProgress;
import com.chat.uikit.teaminvite.entity.TeamMember;
import com.test.demo2.R;

import java.util.List;

import app.network.ApiCallback;
import app.teaminvite.ui.RewardProgressViews;
import databinding.ActTeamInviteBinding;

/** Team invite: my invite code and link, level, superior and team figures, reward tiers, records and members. */
public class TeamInviteActivity extends WKBaseActivity<ActTeamInviteBinding> {

    @Override
    protected ActTeamInviteBinding getViewBinding() {
        return ActTeamInviteBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        titleTv.setText(R.string.team_invite);
    }

    @Override
    protected void initListener() {
        wkVBinding.copyBtn.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies whatever the link text shows at tap time, so before the profile load returns
            // it copies the layout's initial text.
            clipboard.setPrimaryClip(ClipData.newPlainText("invite", wkVBinding.linkTv.getText()));
            showToast(R.string.invite_link_copied);
        });
    }

    @Override
    protected void initData() {
        TeamInviteModel model = TeamInviteModel.getInstance();
        model.loadMe(new Callback<TeamInviteMe>() {
            @Override
            public void onSuccess(TeamInviteMe me) {
                showMe(me);
            }
        });
        model.loadRewards(new Callback<TeamInviteRewardProgress>() {
            @Override
            public void onSuccess(TeamInviteRewardProgress progress) {
                // The fraction is scaled by 100 and rounded for the bar; for example a fraction of
                // 0.456 gives 45.6, which rounds to 46.
                wkVBinding.rewardProgress.setProgress(Math.round(RewardProgressViews.getProgressFraction(progress) * 100));
                RewardProgressViews.fillGridRows(TeamInviteActivity.this, getLayoutInflater(), wkVBinding.tiersLayout, progress);
            }
        });
        model.loadRecords(new Callback<List<TeamInviteRecord>>() {
            @Override
            public void onSuccess(List<TeamInviteRecord> records) {
                // Rows are cleared first, so a repeated load replaces the list instead of
                // appending to it.
                wkVBinding.recordsList.removeAllViews();
                for (TeamInviteRecord r : records) {
                    // Status is the display status name, followed by " · " and the real-name label
                    // only when the invitee is verified.
                    String status = r.displayStatusName() + (r.isRealnameVerified() ? " · " + getString(R.string.invite_realname) : "");
                    addRow(wkVBinding.recordsList, r.displayNickname(),
                            getString(R.string.invite_record_info_format, r.displayInviteCode(), r.displayRegisteredAt()), status);
                }
            }
        });
        model.loadMembers(new Callback<List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> members) {
                wkVBinding.membersList.removeAllViews();
                for (TeamMember m : members) {
                    // Level and direct count come from display helpers, while the team count is
                    // the raw field.
                    addRow(wkVBinding.membersList, m.displayNickname(), getString(R.string.invite_member_info_format,
                            m.displayLevelName(), m.displayDirectCount(), m.team_count), m.displayStatusName());
                }
            }
        });
    }

    private void showMe(TeamInviteMe me) {
        String code = me.displayInviteCode();
        // A disabled code is still shown, only through a different format string.
        wkVBinding.codeTv.setText(getString(me.isCodeEnabled() ? R.string.invite_code_format : R.string.invite_code_disabled_format, code));
        wkVBinding.linkTv.setText(me.displayInviteUrl());
        wkVBinding.levelTv.setText(getString(R.string.invite_level_format, me.displayLevelName()));
        String superior = me.displaySuperiorUid();
        // A null or empty superior uid shows the no-superior text; otherwise the nickname and uid
        // fill the format.
        wkVBinding.superiorTv.setText(TextUtils.isEmpty(superior) ? getString(R.string.invite_no_superior)
                : getString(R.string.invite_superior_format, me.displaySuperiorNickname(), superior));
        wkVBinding.statsTv.setText(getString(R.string.invite_stats_format, me.statDirect(), me.statL2(), me.statTotal(),
                me.statToday(), me.statMonth()));
    }

    private void addRow(LinearLayout list, String name, String info, String status) {
        // Inflated with attachToRoot false so the list's layout params apply and the row is added
        // only once, by the addView below.
        View row = getLayoutInflater().inflate(R.layout.item_team_row, list, false);
        ((TextView) row.findViewById(R.id.nameTv)).setText(name);
        ((TextView) row.findViewById(R.id.infoTv)).setText(info);
        ((TextView) row.findViewById(R.id.statusTv)).setText(status);
        list.addView(row);
    }

    /** A call whose failure shows the server's message. */
    private abstract class Callback<T> implements ApiCallback<T> {
        @Override
        public void onFail(int code, String msg) {
            showToast(msg);
        }
    }
}
