package com.welneria.internal.language;

import java.util.Locale;

/**
 * The language the interface runs in.
 */
public enum Language {
    ENGLISH,
    GERMAN;

    /**
     * The chosen language (LanguageSettings), or for automatic detection the system locale's;
     * English when neither is German.
     */
    public static Language getCurrent() {
        LanguageOption option = LanguageOption.fromCode(LanguageSettings.getLanguageCode());
        if (option == LanguageOption.GERMAN) {
            return GERMAN;
        }
        if (option == LanguageOption.AUTO_DETECT && Locale.getDefault().getLanguage().equals("de")) {
            return GERMAN;
        }
        return ENGLISH;
    }
}
