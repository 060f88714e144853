package core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.test.demo2.R;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import dialog.DialogConfig;

/**
 * The app's context (the screen in front, else the application), the look of its dialogs, and
 * the switches of the optional modules, which each module turns on with registerModule.
 */
public class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();
    private final Set<String> modules = ConcurrentHashMap.newKeySet();
    private Application application;
    private Activity currentActivity;
    private final DialogConfig config = DialogConfig.DEFAULT;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (currentActivity == activity) currentActivity = null;
            }
        });
    }

    public Context getContext() {
        return currentActivity != null ? currentActivity : application;
    }

    /** Forgets the screen in front (at sign-out its screens go); the application stands in until the next one. */
    public void reset() {
        currentActivity = null;
    }

    public DialogConfig getConfig() {
        return config;
    }

    /** The user agreement, shown over the given screen. */
    public void showAgreement(Context context, DialogConfig config) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.agreement_title)
                .setMessage(R.string.agreement_content)
                .setPositiveButton(R.string.agreement_agree, null)
                .show();
    }

    public boolean registerModule(String name) {
        return modules.add(name);
    }

    public boolean isModuleEnabled(String name) {
        return modules.contains(name);
    }
}
