/*
 * Launches the app as a device would, against the server that ServerTest starts. It finds the
 * manifest's launcher activity through the package manager, builds it under Robolectric, and keeps
 * replacing each finishing screen with the one it started. If the start.user property is set and
 * that chain stops on WKLoginActivity, it fills in and submits the form, then moves to the screen
 * the login started. Finally it prints the last screen's visible view tree as indented class
 * names, resource ids and texts, and draws its decor view into a PNG.
 */
package com.test.demo2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.login.ui.WKLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import databinding.ActLoginBinding;

/**
 * The start: the server in-process, the manifest's launcher activity under Robolectric, the
 * splash routing followed; with -Dstart.user and -Dstart.password the login screen signs in.
 * Prints the visible screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncherTest extends ServerTest {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Restricting the intent to this package keeps other apps' launcher activities out of the
        // result. If several activities match, the first one is used.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no launcher activity in the manifest");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // Advancing the main looper clock by 2100 ms runs the delayed work that was posted during
        // setup. This lets the first screen finish and start the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        while (activity.isFinishing()) activity = next(activity);
        String user = System.getProperty("start.user");
        if (user != null && activity instanceof WKLoginActivity) {
            ActLoginBinding b = ActLoginBinding.bind(root(activity));
            b.usernameEt.setText(user);
            // When start.password is absent, an empty password is submitted.
            b.passwordEt.setText(System.getProperty("start.password", ""));
            b.loginBtn.performClick();
            Activity login = activity;
            // The login reply arrives from another thread, so waitFor keeps pumping the main
            // looper until the login screen finishes.
            waitFor(login::isFinishing);
            activity = next(login);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> true);

        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        dump(root, "  ", out);
        System.out.print(out);
        // The bitmap takes the decor view's laid-out size. With native graphics mode, draw
        // produces real pixels. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path is resolved against the working directory of the test run.
        File png = new File("target/screen.png");
        try (FileOutputStream f = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    /**
     * Appends one line per visible view, depth first, indenting children two more spaces than
     * their parent. A view that is invisible or gone is skipped together with its whole subtree.
     */
    private static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for an id that has no resource entry, such as one
                // generated at runtime. Such an id is left off the line.
                out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        // TextView subclasses such as EditText and Button also match here, so typed text and
        // button labels appear quoted.
        if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText()).append('"');
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }
}
