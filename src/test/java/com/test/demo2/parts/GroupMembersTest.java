/*
 * Covers the member screen of group g10001, reached from the group chat's title bar, as owner
 * alice, admin bob and plain member carol. With three members the list holds three member cells
 * followed by action cells: five cells in all for owner and admin, and four for a plain member.
 * Position 3 is the add cell and 4 the remove cell while both exist. Cells are read after forcing
 * a layout tall enough for every row, and membership is checked directly in the store.
 */
package com.test.demo2.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.ui.components.AvatarView;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.group.GroupMembersActivity;
import com.chat.uikit.group.GroupModel;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.network.ApiCallback;

import ui.binding.ListWithShadowBinding;

@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest extends ServerTest {
    /**
     * Member screen and its binding from the latest open.
     */
    private GroupMembersActivity screen;
    private ListWithShadowBinding b;

    /** Opens the group chat, then its member list from the title bar. */
    private void open(int cells) {
        // channelType 2 opens g10001 as a group chat; waiting for the expected cell count means
        // the member fetch has landed.
        Intent intent = new Intent().putExtra("channelId", "g10001").putExtra("channelType", (byte) 2);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        chat.findViewById(R.id.rightLayout).performClick();
        screen = (GroupMembersActivity) next(chat);
        b = ListWithShadowBinding.bind(root(screen));
        waitFor(() -> b.recyclerView.getAdapter().getItemCount() == cells);
    }

    private View cell(int position) {
        RecyclerView list = b.recyclerView;
        // An exact 1080 by 20000 measure and layout makes the RecyclerView bind every row, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private AvatarView avatar(int position) {
        return cell(position).findViewById(R.id.avatar_view);
    }

    /**
     * Members array of the store's first group, which the tests treat as g10001; it holds uids.
     */
    private List<Object> serverMembers() {
        return ((JSONObject) server.store.list("groups").get(0)).getJSONArray("members");
    }

    @Test
    public void ownerSeesMembersWithBadgesAndBothCellsOverTheBlurredGroupAvatar() {
        login("alice", "alice123");
        open(5);
        // The title counts the three members, not the action cells.
        assertEquals("群成员(3)", ((android.widget.TextView) screen.findViewById(R.id.titleTv)).getText().toString());
        // Position 0 carries the owner badge and position 1 the admin badge; the plain member at
        // position 2 has its badge hidden.
        assertEquals("群主", avatar(0).badgeTv.getText().toString());
        assertEquals(View.VISIBLE, avatar(0).badgeTv.getVisibility());
        assertEquals("管理员", avatar(1).badgeTv.getText().toString());
        assertEquals(View.VISIBLE, avatar(1).badgeTv.getVisibility());
        assertEquals(View.GONE, avatar(2).badgeTv.getVisibility());
        assertEquals("Bob", ((android.widget.TextView) cell(1).findViewById(R.id.name_tv)).getText().toString());
        for (int i = 3; i < 5; i++) {
            assertEquals(View.VISIBLE, cell(i).findViewById(R.id.action_iv).getVisibility());
            assertEquals(View.GONE, cell(i).findViewById(R.id.member_layout).getVisibility());
        }
        // The blurred group avatar behind the list must decode to an opaque pixel at (32,32),
        // which a transparent placeholder would fail.
        waitFor(() -> b.imageView.getDrawable() instanceof BitmapDrawable);
        int center = ((BitmapDrawable) b.imageView.getDrawable()).getBitmap().getPixel(32, 32);
        assertEquals(0xFF, Color.alpha(center));
    }

    @Test
    public void ownerRemovesAMemberThenAddsAContact() {
        login("alice", "alice123");
        open(5);
        // The remove cell opens a popup of members, Bob first; picking him removes u10002 on the
        // server and leaves four cells.
        cell(4).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Bob", menu.getMenu().getItem(0).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        waitFor(() -> b.recyclerView.getAdapter().getItemCount() == 4);
        assertFalse(serverMembers().contains("u10002"));

        // With one member fewer, the add cell moves to position 2; its chooser lists two contacts
        // with Bob first, and its result is relayed back by hand.
        cell(2).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity chooser = next(screen);
        ListView contacts = chooser.findViewById(R.id.listView);
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
        assertEquals("Bob", contacts.getAdapter().getItem(0));
        shadowOf(contacts).performItemClick(0);
        shadowOf(screen).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitFor(() -> b.recyclerView.getAdapter().getItemCount() == 5);
        assertTrue(serverMembers().contains("u10002"));
    }

    @Test
    public void adminMayNotRemoveTheOwnerAndAMemberHasNoRemoveCell() {
        login("bob", "bob123");
        open(5);
        // The admin's remove menu holds one entry with an empty title, and a direct call to remove
        // the owner gets code 403 through onFail.
        cell(4).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(1, menu.getMenu().size());
        assertEquals("", menu.getMenu().getItem(0).getTitle().toString());
        AtomicInteger refused = new AtomicInteger();
        GroupModel.getInstance().remove("g10001", "u10001", new ApiCallback<List<GroupModel.Member>>() {
            @Override
            public void onSuccess(List<GroupModel.Member> result) {
                throw new AssertionError("the owner was removed");
            }

            @Override
            public void onFail(int code, String msg) {
                refused.set(code);
            }
        });
        waitFor(() -> refused.get() == 403);
        // The admin's screen is closed before signing in as carol, a plain member, whose list ends
        // with only the add cell after the three members.
        screen.finish();

        login("carol", "carol123");
        open(4);
        assertEquals(View.VISIBLE, cell(3).findViewById(R.id.action_iv).getVisibility());
    }
}
