/*
 * Checks the tunnel settings model. A multi-hop configuration written into an XML element with
 * writeTo must read back through readFrom equal to the original, and an empty element must leave
 * the subclass's default port. A hop's validate must name the first field that fails.
 */
package com.welneria.ssh.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

class TunnelConfigTest {

    private static TunnelConfig newConfig() {
        // The subclass supplies the default port that the read from an empty element checks for.
        return new TunnelConfig() {
            @Override
            protected int getDefaultPort() {
                return 8849;
            }
        };
    }

    /**
     * The settings written into an element read back into an equal model, hops included.
     */
    @Test
    void settingsSurviveWriteAndRead() {
        TunnelConfig config = newConfig();
        config.setTunnelMode(TunnelMode.MULTI_HOP);
        config.setHostName("target.example");
        config.setPort(9000);
        HostConfig hop = new HostConfig();
        hop.setHostName("gateway.example");
        hop.setPort(2222);
        hop.setUserName("admin");
        config.setEntries(new java.util.ArrayList<>(List.of(hop)));
        Element parent = new Element("settings");
        // All settings are written as children or attributes of this parent element, which is then
        // read by a fresh model.
        config.writeTo(parent);

        TunnelConfig read = newConfig();
        read.readFrom(parent);
        assertEquals(config, read);
        assertEquals(TunnelMode.MULTI_HOP, read.getTunnelMode());
        assertEquals(9000, read.getPort());
        assertEquals("gateway.example", read.getEntries().getFirst().getHostName());

        TunnelConfig untouched = newConfig();
        // An element with no stored settings leaves the port at the default of 8849.
        untouched.readFrom(new Element("settings"));
        assertEquals(8849, untouched.getPort());
    }

    /**
     * A hop is checked for user, host, port and key file, in that order.
     */
    @Test
    void hopValidationNamesTheFirstBadProperty() {
        HostConfig hop = new HostConfig();
        hop.setHostName("gateway.example");
        // The host is set but the user name is not, so validation reports the user name first.
        assertEquals("userName", hop.validate().getFocusField());
        hop.setUserName("admin");
        // 70000 is outside the port range of 0 to 65535. With a user now set, the port becomes the
        // first field that fails.
        hop.setPort(70000);
        assertEquals("port", hop.validate().getFocusField());
        hop.setPort(22);
        // A null focus field means every check passed, including the key file check with no key
        // file set.
        assertNull(hop.validate().getFocusField());
    }
}
