package com.install4j.runtime.alert;

import javax.swing.JOptionPane;

/**
 * The kind of an alert, which decides its icon.
 */
public enum AlertType {
    INFORMATION(JOptionPane.INFORMATION_MESSAGE), QUESTION(JOptionPane.QUESTION_MESSAGE), WARNING(JOptionPane.WARNING_MESSAGE), ERROR(JOptionPane.ERROR_MESSAGE);

    private final int optionType;

    AlertType(int optionType) {
        this.optionType = optionType;
    }

    public int getOptionType() {
        return optionType;
    }

    /**
     * The type for a JOptionPane message type; other values give the default.
     */
    public static AlertType fromOptionType(int optionType, AlertType defaultType) {
        for (AlertType type : values()) {
            if (type.optionType == optionType) {
                return type;
            }
        }
        return defaultType;
    }
}
