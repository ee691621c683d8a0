/*
 * Enumerates the three tunnel modes. Each has a localized radio label returned by toString, an XML
 * token, and an HTML help text returned by getDescription. The help texts come from the bundle,
 * with the inline text blocks as fallback defaults.
 */
package com.welneria.ssh.config;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.util.Described;
import com.welneria.internal.util.XMLEnum;
import com.install4j.api.Util;

import org.jetbrains.annotations.Nls;

public enum TunnelMode implements XMLEnum, Described {
    /**
     * DIRECT has no help text, so getDescription returns null for it.
     */
    DIRECT(SshConfigMessages.getMessage("tunnel.mode.direct.radio"), "direct", null),
    /**
     * A backslash at the end of a text block line joins the next line without a newline, so each
     * help text is a single line of HTML.
     */
    MULTI_HOP(SshConfigMessages.getMessage("tunnel.mode.multi.hop.radio"), "multi",
            SshConfigMessages.getMessageWithDefault("openssh.mode.info.multi.hop",
                    """
                            Choose this option to configure an SSH tunnel with one or more hops.<p>This is more \
                            general that a direct connection, where you can only define one hop.</p>""")),
    /**
     * The Windows check runs once, when the enum initializes, so the chosen help text is fixed for
     * the rest of the run.
     */
    OPENSSH(SshConfigMessages.getMessage("tunnel.mode.openssh.radio"), "openssh",
            Util.isWindows()
                    ? SshConfigMessages.getMessageWithDefault("openssh.mode.info.windows",
                    """
                            If selected, your local OpenSSH client will be used and no further setup is required.\
                            <p>On Windows, only the built-in OpenSSH client by Microsoft is supported.</p>""")
                    : SshConfigMessages.getMessageWithDefault("openssh.mode.info",
                    "If selected, your local OpenSSH client will be used and no further setup is required."));

    private final String xmlValue;
    private final String label;
    @Localizable
    private final String infoText;

    TunnelMode(@Nls String label, String xmlValue, @Localizable String infoText) {
        this.xmlValue = xmlValue;
        this.label = label;
        this.infoText = infoText;
    }

    @Override
    public String getDescription() {
        return infoText;
    }

    @Override
    public String toString() {
        return label;
    }

    @Override
    public String getXMLValue() {
        return xmlValue;
    }

    public TunnelMode[] getValues() {
        return values();
    }

    @Override
    public Enum[] getXMLEnums() {
        return getValues();
    }
}
