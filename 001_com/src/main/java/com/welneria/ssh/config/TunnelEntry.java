/*
 * Holds one connection target as bound properties and stores it in a JDOM element through the
 * XmlProperties helpers. write stores the remote type, host name and port, each with its default,
 * and adds the tunnel's settings only when the type is SSH. read always passes the element to the
 * tunnel as well, whatever the type. Each setter fires its property change with the old and the
 * new value before it stores the new one.
 */
package com.welneria.ssh.config;

import com.welneria.internal.util.XmlProperties;

import org.jdom2.Element;

/**
 * A connection target: the remote type, the host and port to reach and, for SSH, the tunnel
 * that leads there (kept in an "ssh" child).
 */
public class TunnelEntry extends XmlProperties {
    private static final RemoteType DEFAULT_REMOTE_TYPE = RemoteType.LOCAL;
    private static final String DEFAULT_HOST_NAME = TunnelConfig.DEFAULT_HOST;

    private RemoteType remoteType = DEFAULT_REMOTE_TYPE;
    private String hostName = DEFAULT_HOST_NAME;
    private int port;
    private TunnelConfig tunnel = new EntryTunnel();

    /**
     * The tunnel of an entry; its target port is the port of the entry's service, SSH's by
     * default.
     */
    private static class EntryTunnel extends TunnelConfig {
        @Override
        protected int getDefaultPort() {
            return DEFAULT_PORT;
        }
    }

    @Override
    public void write(Element element) {
        writeValue(element, "remoteType", remoteType, DEFAULT_REMOTE_TYPE);
        writeValue(element, TunnelConfig.HOST_NAME_KEY, hostName, DEFAULT_HOST_NAME);
        writeValue(element, TunnelConfig.PORT_KEY, port, 0);
        // For any other remote type the tunnel's settings are not written, though the tunnel
        // object keeps them in memory.
        if (remoteType == RemoteType.SSH) {
            tunnel.writeTo(element);
        }
    }

    @Override
    public void read(Element element) {
        remoteType = (RemoteType) readEnum(element, "remoteType", remoteType);
        hostName = readString(element, TunnelConfig.HOST_NAME_KEY, hostName);
        port = readValue(element, TunnelConfig.PORT_KEY, port);
        // This read happens regardless of the remote type, so the tunnel reads the element even
        // when write skipped it.
        tunnel.readFrom(element);
    }

    public RemoteType getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(RemoteType remoteType) {
        // The event is fired while the field still holds the old value, so a listener that calls
        // getRemoteType during the event sees the old type.
        firePropertyChange("remoteType", this.remoteType, remoteType);
        this.remoteType = remoteType;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        firePropertyChange(TunnelConfig.HOST_NAME_KEY, this.hostName, hostName);
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        firePropertyChange(TunnelConfig.PORT_KEY, this.port, port);
        this.port = port;
    }

    public TunnelConfig getTunnel() {
        return tunnel;
    }

    public void setTunnel(TunnelConfig tunnel) {
        firePropertyChange("tunnel", this.tunnel, tunnel);
        this.tunnel = tunnel;
    }
}
