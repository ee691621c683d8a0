/*
 * Lists the five sources a signing key can come from. Each constant pairs a value stored in the
 * project XML with a label for the UI. toString gives the label, and getXMLValue and fromName map
 * between constants and stored text.
 */
package com.install4j.config.settings;

import com.welneria.internal.util.XMLEnum;

/**
 * Where the code signing key comes from.
 */
public enum KeySourceType implements XMLEnum {
    PKCS12("pkcs12", "Private key in PKCS #12 file"),
    PKCS11("pkcs11", "PKCS #11 hardware token"),
    WINDOWS("windows", "Windows certificate store"),
    EXECUTABLE("executable", "Custom sign executable"),
    DIGEST_SIGNING_EXECUTABLE("digestSigningExecutable", "Digest signing executable");

    private final String xmlValue;
    private final String displayName;

    KeySourceType(String xmlValue, String displayName) {
        this.xmlValue = xmlValue;
        this.displayName = displayName;
    }

    /**
     * Accepts the constant name or the stored value, ignoring case; null for anything else.
     */
    public static KeySourceType fromName(String name) {
        for (KeySourceType type : values()) {
            // Both checks ignore case, so "DIGEST_SIGNING_EXECUTABLE" and
            // "digestsigningexecutable" both give DIGEST_SIGNING_EXECUTABLE; a null name matches
            // nothing and so returns null.
            if (type.name().equalsIgnoreCase(name) || type.xmlValue.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    @Override
    public Enum[] getXMLEnums() {
        return values();
    }

    @Override
    public String toString() {
        return displayName;
    }
}
