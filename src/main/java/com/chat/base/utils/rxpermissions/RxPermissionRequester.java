/*
 * Wraps a runtime permission request in an Observable that emits one Boolean and then completes.
 * If every permission is already granted, it emits true at once. Otherwise it registers a one-off
 * launcher with the activity's result registry, launches the system request, and emits the outcome
 * from the launcher's callback.
 */
package com.chat.base.utils.rxpermissions;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;

/** Asks for runtime permissions; the observable gives true when all of them are granted. */
public class RxPermissionRequester {
    private final FragmentActivity activity;

    public RxPermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            boolean granted = true;
            for (String p : permissions) {
                // &= checks every permission without an early exit; an empty list leaves granted
                // true.
                granted &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            // A one-element array lets the callback reach the launcher, which is only assigned
            // after register returns.
            ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            // The nanoTime key gives each request its own registry entry, so two requests don't
            // share one.
            launcher[0] = activity.getActivityResultRegistry().register("rx_permissions_" + System.nanoTime(),
                    new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                        // Unregistered as soon as it answers, so each registration serves one
                        // request.
                        launcher[0].unregister();
                        // True only when the result is non-empty and contains no denial.
                        emitter.onNext(!result.isEmpty() && !result.containsValue(false));
                        emitter.onComplete();
                    });
            launcher[0].launch(permissions);
        });
    }
}
