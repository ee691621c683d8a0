package com.install4j.config.settings;

/**
 * How a certificate is identified: by issuer and serial number or by its label (alias).
 */
public enum KeyType {
    SERIAL("Select by serial number"),
    LABEL("Select by label");

    private final String displayName;

    KeyType(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
