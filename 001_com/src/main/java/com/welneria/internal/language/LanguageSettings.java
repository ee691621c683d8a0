package com.welneria.internal.language;

import java.util.prefs.Preferences;

/**
 * The interface language the user chose, kept in the user preferences; it takes effect at the
 * next start.
 */
public class LanguageSettings {
    private static final String LANGUAGE_KEY = "language";

    private static Preferences preferences() {
        return Preferences.userNodeForPackage(LanguageSettings.class);
    }

    /**
     * The chosen language code, "" for automatic detection.
     */
    public static String getLanguageCode() {
        return preferences().get(LANGUAGE_KEY, "");
    }

    public static void setLanguageCode(String code) {
        preferences().put(LANGUAGE_KEY, code);
    }
}
