/*
 * Tests the foreground keep-alive service that is switched on from the notification settings
 * screen, and the guide shown on the first TabActivity launch. The service test follows the IM
 * connection through the test server's presence check. The guide test steps through the
 * notification permission, the battery-optimization request and the auto-start dialog, then checks
 * that a second launch shows no dialog.
 */
package com.test.demo2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.chat.push.service.KeepAliveForegroundService;
import com.chat.uikit.TabActivity;
import com.chat.uikit.setting.MsgNoticesSettingActivity;
import com.test.demo2.R;
import com.test.demo2.ServerTest;
import com.xinbida.wukongim.WKIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/** The keep-alive service, turned on in the notification settings, and the first-launch guide. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest extends ServerTest {

    @Test
    public void serviceRunsWithItsNotificationAndReconnectsTheIm() {
        login("alice", "alice123");
        waitFor(() -> server.im.isOnline("u10001"));
        Activity settings = Robolectric.buildActivity(MsgNoticesSettingActivity.class).setup().get();
        // Robolectric records the service intent started by the switch without running it, so the
        // service is built from that intent and started by hand.
        settings.findViewById(R.id.keepAliveSw).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KeepAliveForegroundService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1; the service must then be running and
        // in the foreground with notification id 1001.
        ServiceController<KeepAliveForegroundService> service = Robolectric.buildService(KeepAliveForegroundService.class, started)
                .create().startCommand(0, 1);
        assertTrue(KeepAliveForegroundService.isRunning());
        assertEquals(1001, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("云信通正在运行", String.valueOf(running.extras.getCharSequence(Notification.EXTRA_TITLE)));

        // After the IM link drops, 30 s of main-looper time must bring alice back online while the
        // service runs; destroying the service clears its running flag.
        WKIM.getInstance().getConnectionManager().disconnect(false);
        waitFor(() -> !server.im.isOnline("u10001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> server.im.isOnline("u10001"));
        service.destroy();
        assertFalse(KeepAliveForegroundService.isRunning());
    }

    @Test
    public void firstLaunchGuideAsksForNotificationsAndBatteryOnce() {
        login("alice", "alice123");
        ActivityController<TabActivity> home = Robolectric.buildActivity(TabActivity.class).setup();
        // The guide dialog appears during the first setup, and its positive button leads to the
        // permission request.
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(guide.isShowing());
        guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest asked = shadowOf(home.get()).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.POST_NOTIFICATIONS));
        // Granting the notification permission leads on to the system screen for ignoring battery
        // optimization.
        home.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Intent battery = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());

        // Pausing and resuming brings up the auto-start dialog.
        home.pause().resume();
        AlertDialog autoStart = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(autoStart).getTitle()).startsWith("开启自启动"));

        // The shadow's dialog record is cleared so that any dialog from the second launch would
        // show up; none does, so the guide runs only once.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(TabActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
