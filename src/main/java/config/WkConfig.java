package config;

import android.content.Context;

import java.io.File;

import core.AppContextHolder;

/** The app's storage places. */
public class WkConfig {
    private static final WkConfig INSTANCE = new WkConfig();

    private WkConfig() {
    }

    public static WkConfig getInstance() {
        return INSTANCE;
    }

    /** The app's directory of that name on external storage (its private files dir when there is none). */
    public String getDirPath(String name) {
        Context context = AppContextHolder.getInstance().getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        return new File(base, name).getAbsolutePath();
    }
}
