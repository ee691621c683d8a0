/*
 * Lists the two ways a host entry can log in. Each constant has a localized label, which toString
 * returns for display, and a short token that is written to and matched from XML.
 */
package com.welneria.ssh.config;

import com.welneria.internal.util.XMLEnum;

import org.jetbrains.annotations.Nls;

public enum AuthType implements XMLEnum {
    /**
     * Labels are looked up once, when the enum class initializes.
     */
    PASSWORD(SshConfigMessages.getMessage("authentication.type.password.radio"), "password"),
    PRIVATE_KEY(SshConfigMessages.getMessage("authentication.type.private.key.radio"), "key");

    private final String label;
    private final String xmlValue;

    AuthType(@Nls String label, String xmlValue) {
        this.label = label;
        this.xmlValue = xmlValue;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public AuthType[] getValues() {
        return values();
    }

    @Override
    public Enum[] getXMLEnums() {
        return getValues();
    }

    @Override
    public String toString() {
        return label;
    }
}
