/*
 * Drives two screens under Robolectric against the test server that ServerTest provides: the label
 * list for two signed-in users, and the workplace tab entry that opens the scanner. Each test
 * signs in with login, builds the activity, binds its view binding to the root view and reads rows
 * only after a waitFor condition holds. In labelsListTheirContacts the second user signs in after
 * the first screen is checked, and the screen built after that login is the one expected to be
 * empty.
 */
package com.chat.uikit.label;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chat.scan.WKScanActivity;
import com.chat.uikit.TabActivity;
import com.chat.uikit.workplace.fragment.WorkplaceFragment;
import com.test.demo2.R;
import com.test.demo2.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import databinding.ActLabelListBinding;
import r5.WorkplaceFragmentBinding;

/** The labels list, and the scanner that the scan module's workplace entry opens. */
@RunWith(RobolectricTestRunner.class)
public class LabelAndScanTest extends ServerTest {

    /**
     * Casts the found view to TextView, so id must name a TextView inside v or the cast throws.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new LabelListActivity on every call, so a call made after another login shows that
     * user's labels.
     */
    private static ActLabelListBinding labels() {
        Activity a = Robolectric.buildActivity(LabelListActivity.class).setup().get();
        return ActLabelListBinding.bind(root(a));
    }

    @Test
    public void labelsListTheirContacts() {
        login("alice", "alice123");
        ActLabelListBinding b = labels();
        // Alice has two labels. Each row's name text ends with the member count in parentheses,
        // and its info text joins the member names with a 、 separator.
        waitFor(() -> b.labelList.getChildCount() == 2);
        assertEquals("家人（1）", text(b.labelList.getChildAt(0), R.id.nameTv));
        assertEquals("Bob", text(b.labelList.getChildAt(0), R.id.infoTv));
        assertEquals("爬山群友（2）", text(b.labelList.getChildAt(1), R.id.nameTv));
        assertEquals("Bob、u10003", text(b.labelList.getChildAt(1), R.id.infoTv));
        assertEquals(View.GONE, b.emptyTv.getVisibility());

        login("bob", "bob123");
        ActLabelListBinding none = labels();
        // For an account with no labels, the empty view becomes visible and no rows are added.
        waitFor(() -> none.emptyTv.getVisibility() == View.VISIBLE);
        assertEquals(0, none.labelList.getChildCount());
    }

    @Test
    public void theScanModulesEntryOpensTheScanner() {
        login("alice", "alice123");
        TabActivity home = Robolectric.buildActivity(TabActivity.class).setup().get();
        home.selectTab(1);
        // Looks for the workplace fragment among the fragments the manager holds after
        // selectTab(1). If there is none, b stays null and reading entryRecycler throws.
        WorkplaceFragmentBinding b = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkplaceFragment) b = WorkplaceFragmentBinding.bind(f.requireView());
        }
        RecyclerView entries = b.entryRecycler;
        waitFor(() -> entries.getChildCount() > 0);
        View scan = entries.getChildAt(0);
        assertEquals("扫一扫", text(scan, R.id.name_tv));
        // Advances the main looper clock by 600 ms before the click, so work posted with a delay
        // of up to 600 ms has run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        scan.performClick();
        // The activity that home started next must be the scanner, and its title bar text must
        // match the entry's label.
        Activity scanner = next(home);
        assertEquals(WKScanActivity.class, scanner.getClass());
        assertEquals("扫一扫", text(scanner.findViewById(R.id.titleBarLayout), R.id.titleTv));
    }
}
