/*
 * Implements the app lock on top of AppLock. The activity checks a typed PIN, toggle turns the
 * lock on or off from a settings row, and Watcher decides when to lock. Watcher counts started
 * activities: when the count drops to zero, the app is marked as left and AppLock is told an
 * unlock is needed; when the first activity starts again after that, lockIfNeeded runs.
 */
package com.chat.uikit.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.chat.base.config.AccountManager;
import com.chat.uikit.TabActivity;
import com.test.demo2.MainActivity;
import com.test.demo2.R;

import chatsettings.AppLock;
import ui.DialogManager;
import ui.ToastHelper;

/**
 * The app lock's PIN screen: the right PIN unlocks, a wrong one is refused; after the most
 * failures allowed, the user is signed out and the lock is removed.
 */
public class LockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lock);
        EditText pinEt = findViewById(R.id.pinEt);
        findViewById(R.id.unlockBtn).setOnClickListener(v -> {
            String pin = pinEt.getText().toString();
            // The field is cleared before the check, so a wrong PIN never stays on screen.
            pinEt.setText("");
            if (AppLock.verifyPin(pin)) {
                AppLock.unlock();
                finish();
                return;
            }
            // recordFailedAttempt's return is taken as the failures so far. With a maximum of 5,
            // the third failure leaves 2 and shows a warning; the fifth leaves 0, so the lock is
            // cleared and the account signed out.
            int left = AppLock.getMaxAttempts() - AppLock.recordFailedAttempt();
            if (left > 0) {
                Toast.makeText(this, getString(R.string.app_lock_wrong, left), Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, R.string.app_lock_locked_out, Toast.LENGTH_LONG).show();
            AppLock.clearLock();
            AccountManager.getInstance().logout();
            // NEW_TASK with CLEAR_TASK drops every activity in the old task, so back cannot return
            // to screens of the signed-out session.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });
    }

    /** Back leaves the app instead of passing the lock. */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        // AppLock's showing state is cleared whenever this screen is destroyed, whether it was
        // unlocked, signed out or closed by the system.
        AppLock.clearShowing();
        super.onDestroy();
    }

    /** Turns the lock on with a new PIN, or off after the current one. */
    public static void toggle(Activity activity) {
        boolean on = AppLock.isLockEnabled();
        DialogManager.getInstance().showInputDialog(activity, activity.getString(on ? R.string.app_lock_clear : R.string.app_lock_set),
                "", "", "", 6, pin -> {
                    // With the lock on, the entry (at most 6 characters) must match the current
                    // PIN; with it off, it must pass the format check. Either way, a failure shows
                    // an error and changes nothing.
                    if (on ? !AppLock.verifyPin(pin) : !AppLock.isValidPinFormat(pin)) {
                        ToastHelper.getInstance().showError(activity.getString(on ? R.string.app_lock_pin_wrong : R.string.app_lock_invalid));
                        return;
                    }
                    if (on) AppLock.clearLock();
                    else AppLock.setPin(pin);
                    ToastHelper.getInstance().show(activity.getString(on ? R.string.app_lock_off : R.string.app_lock_on));
                });
    }

    /** Locks at the home's first start, and when the app comes back to the front after it was left. */
    public static class Watcher implements Application.ActivityLifecycleCallbacks {
        private int started;
        private boolean left;

        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            if (activity instanceof TabActivity) AppLock.checkLock(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // started counts activities between onStart and onStop. The lock check runs only on
            // the step from 0 to 1 after the app was left, so moving between screens never locks.
            if (started++ == 0 && left) AppLock.lockIfNeeded(activity.getApplicationContext());
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            if (--started == 0) {
                left = true;
                AppLock.requireUnlock();
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}
