/*
 * Stores the settings for handing a connection to the local OpenSSH client: a host, an optional
 * port, an optional user name and free-form options. The usePort and useUserName flags are kept
 * apart from the values they enable, so turning a flag off keeps the port or name for later. All
 * of these values are written into one openSsh child element beneath the element passed in, and
 * read back from that child when it is present.
 */
package com.welneria.ssh.config;

import com.welneria.internal.util.XmlProperties;

import org.jdom2.Element;

public class OpenSshConfig extends XmlProperties {
    private static final String OPEN_SSH_ELEMENT = "openSsh";
    private static final String USE_PORT_KEY = "usePort";
    private static final String USE_USER_NAME_KEY = "useUserName";
    private static final String OPTIONS_KEY = "options";
    private static final String EMPTY_TEXT = "";
    /**
     * Both flags start off, so a fresh config adds neither a port nor a user name to the OpenSSH
     * summary built by TunnelConfig.
     */
    private static final boolean DEFAULT_USE_PORT = false;
    private static final boolean DEFAULT_USE_USER_NAME = false;
    private static final String EMPTY_USER_NAME = "";
    private String hostName = EMPTY_TEXT;
    private boolean usePort = DEFAULT_USE_PORT;
    private int port = TunnelConfig.DEFAULT_PORT;
    private boolean useUserName = DEFAULT_USE_USER_NAME;
    private String userName = EMPTY_USER_NAME;
    private String options = EMPTY_TEXT;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        firePropertyChange("hostName", this.hostName, hostName);
        this.hostName = hostName;
    }

    public boolean isUsePort() {
        return usePort;
    }

    public void setUsePort(boolean usePort) {
        // The old value is handed to firePropertyChange before the field is overwritten; swapping
        // these two lines would report the new value as the old one.
        firePropertyChange(USE_PORT_KEY, this.usePort, usePort);
        this.usePort = usePort;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        firePropertyChange(TunnelConfig.PORT_KEY, this.port, port);
        this.port = port;
    }

    public boolean isUseUserName() {
        return useUserName;
    }

    public void setUseUserName(boolean useUserName) {
        firePropertyChange(USE_USER_NAME_KEY, this.useUserName, useUserName);
        this.useUserName = useUserName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        firePropertyChange(TunnelConfig.USER_NAME_KEY, this.userName, userName);
        this.userName = userName;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        firePropertyChange(OPTIONS_KEY, this.options, options);
        this.options = options;
    }

    @Override
    public void write(Element root) {
        // The base state goes on root itself, while this class's own values go into the nested
        // element.
        super.write(root);
        Element openSshElement = new Element(OPEN_SSH_ELEMENT);
        writeValue(openSshElement, "hostName", hostName, EMPTY_TEXT);
        writeValue(openSshElement, USE_PORT_KEY, usePort, DEFAULT_USE_PORT);
        writeValue(openSshElement, TunnelConfig.PORT_KEY, port, TunnelConfig.DEFAULT_PORT);
        writeValue(openSshElement, USE_USER_NAME_KEY, useUserName, DEFAULT_USE_USER_NAME);
        writeValue(openSshElement, TunnelConfig.USER_NAME_KEY, userName, EMPTY_USER_NAME);
        writeValue(openSshElement, OPTIONS_KEY, options, EMPTY_TEXT);
        addChild(openSshElement, root);
    }

    @Override
    public void read(Element parent) {
        super.read(parent);
        // With no openSsh child, every field keeps its current value; TunnelConfig.read passes a
        // fresh instance, so in that case the result is the defaults.
        Element openSshElement = parent.getChild(OPEN_SSH_ELEMENT);
        if (openSshElement != null) {
            // Each reader falls back to the field's current value.
            hostName = readString(openSshElement, "hostName", hostName);
            usePort = readValue(openSshElement, USE_PORT_KEY, usePort);
            port = readValue(openSshElement, TunnelConfig.PORT_KEY, port);
            useUserName = readValue(openSshElement, USE_USER_NAME_KEY, useUserName);
            userName = readString(openSshElement, TunnelConfig.USER_NAME_KEY, userName);
            options = readString(openSshElement, OPTIONS_KEY, options);
        }
    }
}
