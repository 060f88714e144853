/*
 * Shows a group's members in a five-column grid, first from the IM's local store and then from the
 * server through GroupModel. Each server answer, whether from loading, adding or removing, goes
 * through Refresh, which writes the list back into the IM store and redraws. The grid ends with an
 * add cell and, for an owner or admin, a remove cell; both are fake members with a marker uid. The
 * title shows the real member count, and a blurred copy of the group avatar fills the background.
 */
package com.chat.uikit.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chat.base.base.WKBaseActivity;
import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.chat.base.entity.PopupMenuItem;
import com.chat.uikit.contacts.ChooseContactsActivity;
import com.test.demo2.R;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelMember;

import java.util.ArrayList;
import java.util.List;

import app.blur.BlurEngine;
import app.blur.RenderScriptBlur;
import app.members.ui.MemberAdapter;
import app.network.ApiCallback;
import ui.DialogManager;
import ui.binding.ListWithShadowBinding;

/**
 * A group's members (extra "groupNo") over the group's blurred avatar: owner and admin badges,
 * a cell that adds a contact and, for the owner and admins, one that removes a member.
 */
public class GroupMembersActivity extends WKBaseActivity<ListWithShadowBinding> {
    /**
     * Marker uids for the two action cells; they are only compared in the click listener and never
     * sent to the server.
     */
    private static final String ADD = "-1";
    private static final String REMOVE = "-2";
    /**
     * Registered as a field initializer so it exists before the activity starts, as the result API
     * requires. The picked contact's uid is added to the group, and the answer refreshes the grid.
     */
    private final ActivityResultLauncher<Intent> chooseContact = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    GroupModel.getInstance().add(groupNo(), result.getData().getStringExtra("uid"), new Refresh());
                }
            });
    private final List<WKChannelMember> members = new ArrayList<>();
    private MemberAdapter adapter;
    /**
     * show writes the member count here, so setTitle must have run before the first show.
     */
    private TextView titleTv;

    private String groupNo() {
        return getIntent().getStringExtra("groupNo");
    }

    @Override
    protected ListWithShadowBinding getViewBinding() {
        return ListWithShadowBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void setTitle(TextView titleTv) {
        this.titleTv = titleTv;
    }

    @Override
    protected void initView() {
        adapter = new MemberAdapter(new ArrayList<>());
        wkVBinding.recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        wkVBinding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> {
            String uid = adapter.getItem(position).memberUID;
            if (ADD.equals(uid)) chooseContact.launch(new Intent(this, ChooseContactsActivity.class));
            else if (REMOVE.equals(uid)) showRemoveMenu(view);
        });
        // Local members appear at once; initData then replaces them with the server's list.
        show(WKIM.getInstance().getChannelMembersManager().getMembers(groupNo(), (byte) 2));
        loadBackground();
    }

    @Override
    protected void initData() {
        GroupModel.getInstance().members(groupNo(), new Refresh());
    }

    /** The group's avatar, blurred, behind the list. */
    private void loadBackground() {
        Glide.with(this).asBitmap().load(ApiConfig.getBaseUrl() + "groups/" + groupNo() + "/avatar")
                .into(new CustomTarget<Bitmap>(64, 64) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        wkVBinding.imageView.setImageBitmap(blur(resource));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    private Bitmap blur(Bitmap source) {
        // The input is a mutable ARGB_8888 copy, matching the output's config.
        Bitmap input = source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        BlurEngine engine = new RenderScriptBlur();
        try {
            // If the engine cannot start, the unblurred copy is shown instead; finally releases
            // the engine on every path.
            if (!engine.init(this, input, 20f)) return input;
            engine.blur(input, output);
            return output;
        } finally {
            engine.release();
        }
    }

    private int myRole() {
        for (WKChannelMember m : members) {
            if (m.memberUID.equals(AccountManager.getInstance().getUid())) return m.role;
        }
        // Returns 0 when the user is not among the members. Elsewhere the code treats role 1 as
        // owner and role 2 as admin.
        return 0;
    }

    private void show(List<WKChannelMember> list) {
        members.clear();
        members.addAll(list);
        titleTv.setText(getString(R.string.group_members_title, members.size()));
        List<WKChannelMember> cells = new ArrayList<>(members);
        cells.add(cell(ADD));
        // myRole reads members, so this must come after the clear and addAll above.
        if (myRole() == 1 || myRole() == 2) cells.add(cell(REMOVE));
        adapter.setList(cells);
    }

    private static WKChannelMember cell(String uid) {
        WKChannelMember cell = new WKChannelMember();
        cell.memberUID = uid;
        return cell;
    }

    /** The members that the user may remove: not the owner, not self, and no admin for an admin. */
    private void showRemoveMenu(View anchor) {
        int mine = myRole();
        List<PopupMenuItem> items = new ArrayList<>();
        for (WKChannelMember m : members) {
            // For example, an owner sees admins and ordinary members, while an admin sees only
            // ordinary members.
            if (m.role == 1 || (mine == 2 && m.role == 2) || m.memberUID.equals(AccountManager.getInstance().getUid())) continue;
            items.add(new PopupMenuItem(m.memberName, 0,
                    () -> GroupModel.getInstance().remove(groupNo(), m.memberUID, new Refresh())));
        }
        // With nothing removable, no menu opens.
        if (!items.isEmpty()) DialogManager.getInstance().showPopupMenu(anchor, items);
    }

    /** Keeps the server's member list in the IM and shows it. */
    private class Refresh implements ApiCallback<List<GroupModel.Member>> {
        @Override
        public void onSuccess(List<GroupModel.Member> result) {
            List<WKChannelMember> list = new ArrayList<>();
            for (GroupModel.Member member : result) {
                WKChannelMember m = new WKChannelMember();
                m.channelID = groupNo();
                m.channelType = 2;
                m.memberUID = member.uid;
                m.memberName = member.name;
                m.role = member.role;
                list.add(m);
            }
            // Saved as channel type 2, the same type initView reads, so the next open shows this
            // list before the server answers.
            WKIM.getInstance().getChannelMembersManager().save(groupNo(), (byte) 2, list);
            show(list);
        }

        @Override
        public void onFail(int code, String msg) {
            showToast(msg);
        }
    }
}
