/*
 * Checks alice's team-invite screen against the test server: her code and join link, her level,
 * superior and team stats, the invite record and member rows, and the reward tiers. open() builds
 * the activity and waits until the code, two tier rows, four records and four members are
 * rendered. Because of that, it can be called a second time to check that a repeat visit pays
 * nothing more. Payment is checked through the balance stored on u10001 and the first ledger
 * entry.
 */
package com.chat.uikit.teaminvite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import databinding.ActTeamInviteBinding;

/** Team invite: code and link, the team, and the rewards of reached tiers, paid once. */
@RunWith(RobolectricTestRunner.class)
public class TeamInviteTest extends ServerTest {

    private ActTeamInviteBinding open() {
        TeamInviteActivity a = Robolectric.buildActivity(TeamInviteActivity.class).setup().get();
        ActTeamInviteBinding b = ActTeamInviteBinding.bind(root(a));
        // Two tier rows hold the tiers in pairs, which is the layout tier() indexes into.
        waitFor(() -> b.codeTv.length() > 0 && b.tiersLayout.getChildCount() == 2
                && b.recordsList.getChildCount() == 4 && b.membersList.getChildCount() == 4);
        return b;
    }

    private static String row(LinearLayout list, int i) {
        View row = list.getChildAt(i);
        // Joins name, info and status with pipe separators so that one assertion covers all three
        // views of a row.
        return text(row, R.id.nameTv) + " | " + text(row, R.id.infoTv) + " | " + text(row, R.id.statusTv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View tier(ActTeamInviteBinding b, int i) {
        // Tier i sits at row i / 2, column i % 2; for example, tier 3 is row 1, column 1, and tier
        // 2 is row 1, column 0.
        return ((ViewGroup) b.tiersLayout.getChildAt(i / 2)).getChildAt(i % 2);
    }

    private long balance() {
        // The balance is compared with the ledger's amount_cents, so both are in cents.
        return server.store.user("u10001").getLongValue("balance");
    }

    @Test
    public void showsCodeTeamAndRewardProgressAndPaysAReachedTierOnce() {
        login("alice", "alice123");
        long before = balance();
        ActTeamInviteBinding b = open();
        assertEquals("邀请码：ALICE8", b.codeTv.getText().toString());
        assertEquals(server.baseUrl() + "teaminvite/join?code=ALICE8", b.linkTv.getText().toString());
        assertEquals("等级：总代理", b.levelTv.getText().toString());
        assertEquals("上级：无", b.superiorTv.getText().toString());
        assertEquals("直属 3 · 二级 1 · 团队 4 · 今日 0 · 本月 0", b.statsTv.getText().toString());

        assertEquals("Bob | 邀请码 ALICE8 · 2024-05-02 09:30:00 | 已注册", row(b.recordsList, 0));
        assertEquals("u10003 | 邀请码 ALICE8 · 2024-05-20 18:00:00 | 已注册", row(b.recordsList, 1));
        assertEquals("小林 | 邀请码 ALICE8 · 2024-06-01 12:00:00 | 已注册 · 已实名", row(b.recordsList, 2));
        // An invite that has not registered yet shows a masked phone number and a pending status.
        assertEquals("138****0000 | 邀请码 ALICE8 · 2024-06-05 10:00:00 | 待注册", row(b.recordsList, 3));
        assertEquals("Bob | 直属 · 下级 1 人 · 团队 1 人 | 正常", row(b.membersList, 0));
        assertEquals("小周 | 第二级 · 下级 0 人 · 团队 0 人 | 停用", row(b.membersList, 3));

        // 3 direct invitees: the 3-invite tier is paid now, the 5-invite tier is next
        assertEquals("邀请 3 人 ¥10 已发放", tierText(tier(b, 1)));
        // Tier 2 shows progress 3/5, because alice has 3 direct invitees.
        assertEquals("邀请 5 人 ¥20 进度 3/5", tierText(tier(b, 2)));
        assertEquals("邀请 10 人 ¥50 未达成", tierText(tier(b, 3)));
        // The background type tells the tiers apart: the next tier to reach is drawn with a
        // bitmap, the paid tier with a plain color.
        assertTrue(tier(b, 2).getBackground() instanceof BitmapDrawable);
        assertTrue(tier(b, 1).getBackground() instanceof ColorDrawable);
        // 60 is the 3 of 5 invites the next tier needs, as a percentage: 3 * 100 / 5.
        assertEquals(60, b.rewardProgress.getProgress());
        // The paid tier's ¥10 is 1000 cents, which is added to the balance and recorded in the
        // ledger as a team_invite_reward entry.
        assertEquals(before + 1000, balance());
        JSONObject entry = server.store.list("ledger").getJSONObject(0);
        assertEquals("team_invite_reward", entry.getString("biz_type"));
        assertEquals(1000, entry.getLongValue("amount_cents"));

        // Opening the screen again must leave the balance unchanged, so each tier is paid only
        // once.
        open();
        assertEquals(before + 1000, balance());

        b.copyBtn.performClick();
        ClipboardManager clipboard = (ClipboardManager) b.getRoot().getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the link text on the clipboard and confirms with a toast.
        assertEquals(b.linkTv.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请链接已复制", ShadowToast.getTextOfLatestToast());
    }

    private static String tierText(View tier) {
        // Joins a tier cell's target, amount and status texts with single spaces.
        return text(tier, R.id.target_tv) + " " + text(tier, R.id.amount_tv) + " " + text(tier, R.id.status_tv);
    }
}
