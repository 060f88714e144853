/*
 * Binds channel members into list rows. Two sentinel UIDs turn a row into an add or remove action
 * icon, and every other entry shows an avatar, a display name and an optional role badge. convert
 * delegates to convertMember, which subclasses can override or reuse.
 */
package app.members.ui;

import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.chat.base.ui.components.AvatarView;
import com.xinbida.wukongim.entity.WKChannelMember;

import java.util.List;

import dialog.DialogConfig;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;

/**
 * 群成员列表适配器
 */
public class MemberAdapter extends BaseQuickAdapter<WKChannelMember, BaseViewHolder> {

    public MemberAdapter(List<WKChannelMember> datas) {
        super(LayoutRes.item_member, datas);
    }

    @Override
    protected void convert(BaseViewHolder holder, WKChannelMember data) {
        convertMember(holder, data);
    }

    protected void convertMember(BaseViewHolder holder, WKChannelMember data) {
        // Every branch sets the visibility of both action_iv and member_layout, since rows are
        // recycled and would otherwise keep the previous item's state.
        if (data.memberUID.equalsIgnoreCase("-1")) {
            // 添加按钮
            holder.setImageResource(IdRes.action_iv, DrawableRes.ic_add_member);
            holder.setGone(IdRes.action_iv, false);
            holder.setGone(IdRes.member_layout, true);
        } else if (data.memberUID.equalsIgnoreCase("-2")) {
            // 删除按钮
            holder.setImageResource(IdRes.action_iv, DrawableRes.ic_remove_member);
            holder.setGone(IdRes.action_iv, false);
            holder.setGone(IdRes.member_layout, true);
        } else {
            // The name falls back from remark to memberRemark to memberName; for example, an empty
            // remark with memberRemark "Ann" shows "Ann".
            String name = data.remark;
            if (TextUtils.isEmpty(name)) {
                if (TextUtils.isEmpty(data.memberRemark)) {
                    name = data.memberName;
                } else name = data.memberRemark;
            }
            AvatarView avatarView = holder.getView(IdRes.avatar_view);
            avatarView.setSize(50f);
            holder.setText(IdRes.name_tv, name);
            avatarView.showAvatar(data.memberUID, (byte) 1, data.memberAvatarCacheKey);
            holder.setGone(IdRes.action_iv, true);
            holder.setGone(IdRes.member_layout, false);
            // Role 1 gets the owner badge with its own text color and hides statusView. Role 2
            // gets the admin badge in the theme color but leaves statusView as it was. Any other
            // role hides both the badge and the status view.
            if (data.role == 1) {
                avatarView.badgeTv.setVisibility(View.VISIBLE);
                avatarView.statusView.setVisibility(View.GONE);
                avatarView.badgeTv.setText(StringRes.role_owner);
                avatarView.badgeTv.setBackgroundResource(DrawableRes.bg_role_badge);
                avatarView.badgeTv.setTextColor(ContextCompat.getColor(getContext(), ColorRes.owner_badge_text));
            } else if (data.role == 2) {
                avatarView.badgeTv.setText(StringRes.role_admin);
                avatarView.badgeTv.setTextColor(DialogConfig.themeColor);
                avatarView.badgeTv.setVisibility(View.VISIBLE);
                avatarView.badgeTv.setBackgroundResource(DrawableRes.bg_role_badge);
            } else {
                avatarView.statusView.setVisibility(View.GONE);
                avatarView.badgeTv.setVisibility(View.GONE);
            }
        }
    }
}
