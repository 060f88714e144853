package d4;

import android.content.res.Resources;

import com.chat.base.config.WKSharedPreferencesUtil;

import java.util.Locale;

/** The app's language: the setting language_mode (0 the system's, 1 English, 2 Chinese). */
public class LanguageSettings {
    private static final LanguageSettings INSTANCE = new LanguageSettings();

    private LanguageSettings() {
    }

    public static LanguageSettings getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return WKSharedPreferencesUtil.getInstance().getInt("language_mode");
    }

    /** The locale in use: the chosen language's, or the system's. */
    public Locale getLocale() {
        int mode = getMode();
        if (mode == 1) return Locale.ENGLISH;
        if (mode == 2) return Locale.SIMPLIFIED_CHINESE;
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }
}
