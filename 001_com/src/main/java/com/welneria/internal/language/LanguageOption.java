package com.welneria.internal.language;

/**
 * The user interface languages a user can choose; AUTO_DETECT follows the system locale.
 * REVERSE_ENGLISH shows English text reversed, to find texts that are not translated.
 */
public enum LanguageOption {
    AUTO_DETECT("", "Automatic"),
    ENGLISH("en", "English"),
    GERMAN("de", "Deutsch"),
    REVERSE_ENGLISH("en_reverse", "Reverse English");

    private final String code;
    private final String label;

    LanguageOption(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    /**
     * True for a choice that switches the interface away from English.
     */
    public boolean requiresConfirmation() {
        return this == GERMAN || this == REVERSE_ENGLISH;
    }

    /**
     * The option with this code; AUTO_DETECT for an unknown or empty code.
     */
    public static LanguageOption fromCode(String code) {
        for (LanguageOption option : values()) {
            if (option.code.equals(code)) {
                return option;
            }
        }
        return AUTO_DETECT;
    }

    @Override
    public String toString() {
        return label;
    }
}
