/*
 * Enumerates three ways to reach a remote end, each with an XML token; UNSECURE is saved as
 * direct. Each constant supplies its own label through an overridden getLabel, which fetches it
 * from the message bundle on every toString call instead of storing it.
 */
package com.welneria.ssh.config;

import com.welneria.internal.util.XMLEnum;

import org.jetbrains.annotations.Nls;

public enum RemoteType implements XMLEnum {
    SSH("ssh") {
        @Nls
        @Override
        protected String getLabel() {
            return SshConfigMessages.getMessage("remote.type.ssh.tunnel.radio");
        }

        // Matches the enum-level getXMLEnums: both return every constant, SSH, LOCAL and UNSECURE.
        @Override
        public Enum[] getXMLEnums() {
            return super.getValues();
        }
    },
    LOCAL("local") {
        @Nls
        @Override
        protected String getLabel() {
            return SshConfigMessages.getMessage("remote.type.local.radio");
        }

        @Override
        public Enum[] getXMLEnums() {
            return super.getValues();
        }
    },
    UNSECURE("direct") {
        @Nls
        @Override
        protected String getLabel() {
            return SshConfigMessages.getMessage("remote.type.unsecure.radio");
        }

        @Override
        public Enum[] getXMLEnums() {
            return super.getValues();
        }
    };
    private final String xmlValue;

    RemoteType(String xmlValue) {
        this.xmlValue = xmlValue;
    }

    /**
     * Every constant must implement this, since the enum declares it abstract.
     */
    @Nls
    protected abstract String getLabel();


    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public RemoteType[] getValues() {
        return values();
    }

    @Override
    public String toString() {
        return getLabel();
    }

    @Override
    public Enum[] getXMLEnums() {
        return getValues();
    }
}
