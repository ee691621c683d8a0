/*
 * Holds a whole SSH tunnel setup: the mode, a target host and port, known-hosts checking, an
 * OpenSSH config and a list of hops as HostConfig entries. writeTo and readFrom wrap the state in
 * an ssh element. write and read put the flat values, one openSsh child and one entry child per
 * hop into the element they are given. Subclasses supply the default port and may override the
 * describe hooks, which turn the current mode into a styled one-line summary.
 */
package com.welneria.ssh.config;

import com.welneria.internal.util.XmlProperties;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class TunnelConfig extends XmlProperties {
    public static final String DEFAULT_HOST = "127.0.0.1";
    private static final String SSH_ELEMENT = "ssh";
    private static final String ENTRY_ELEMENT = "entry";
    public static final String TUNNEL_MODE_KEY = "tunnelMode";
    public static final String HOST_NAME_KEY = "hostName";
    public static final String PORT_KEY = "port";
    private static final String VERIFY_HOSTS_KEY = "verifyHosts";
    private static final String KNOWN_HOSTS_KEY = "knownHosts";
    public static final String USER_NAME_KEY = "userName";
    public static final String EMPTY_TEXT = "";
    public static final int DEFAULT_PORT = 22;
    private static final TunnelMode DEFAULT_TUNNEL_MODE = TunnelMode.DIRECT;
    private static final String DEFAULT_HOST_ADDRESS = "127.0.0.1";
    private OpenSshConfig openSshConfig = new OpenSshConfig();
    private List<HostConfig> entries = new ArrayList<>();
    private TunnelMode tunnelMode = DEFAULT_TUNNEL_MODE;
    private String hostName = DEFAULT_HOST_ADDRESS;
    /**
     * Field initializers run in order, so this calls the subclass's getDefaultPort before the
     * subclass's own fields are set; an implementation must not rely on them.
     */
    private int port = getDefaultPort();
    private String knownHostsPath = getKnownHostsPath();
    /**
     * Placed after tunnelMode and knownHostsPath because computeVerifyHosts reads both; moved
     * above them, it would see tunnelMode still null and yield false.
     */
    private boolean verifyHosts = computeVerifyHosts();

    protected abstract int getDefaultPort();

    /**
     * No setter calls this, so after the mode or the known-hosts path changes, the default has to
     * be recomputed here.
     */
    public void refreshVerifyHosts() {
        verifyHosts = computeVerifyHosts();
    }

    public OpenSshConfig getOpenSshConfig() {
        return openSshConfig;
    }

    private File resolveSshFile(String fileName) {
        return new File(System.getProperty("user.home"), ".ssh" + File.separator + fileName);
    }

    public void writeTo(Element parent) {
        Element sshElement = new Element(SSH_ELEMENT);
        write(sshElement);
        addChild(sshElement, parent);
    }

    @Override
    public void write(Element parent) {
        super.write(parent);
        writeValue(parent, TUNNEL_MODE_KEY, tunnelMode, DEFAULT_TUNNEL_MODE);
        writeValue(parent, HOST_NAME_KEY, hostName, DEFAULT_HOST_ADDRESS);
        writeValue(parent, PORT_KEY, port, getDefaultPort());
        // The defaults for verifyHosts and knownHostsPath are recomputed from the current mode and
        // the file system.
        writeValue(parent, VERIFY_HOSTS_KEY, verifyHosts, computeVerifyHosts());
        writeValue(parent, KNOWN_HOSTS_KEY, knownHostsPath, getKnownHostsPath());
        openSshConfig.write(parent);
        for (HostConfig entry : entries) {
            Element entryElement = new Element(ENTRY_ELEMENT);
            entry.write(entryElement);
            parent.addContent(entryElement);
        }
    }

    public void readFrom(Element parent) {
        Element sshElement = parent.getChild(SSH_ELEMENT);
        if (sshElement != null) {
            read(sshElement);
        }
    }

    @Override
    public void read(Element parent) {
        super.read(parent);
        tunnelMode = (TunnelMode) readEnum(parent, TUNNEL_MODE_KEY, tunnelMode);
        hostName = readString(parent, HOST_NAME_KEY, hostName);
        port = readValue(parent, PORT_KEY, port);
        // Unlike the other reads, the fallback is the default path, not the current value. This
        // read must come before verifyHosts, whose default checks whether that path exists.
        knownHostsPath = readString(parent, KNOWN_HOSTS_KEY, getKnownHostsPath());
        verifyHosts = readValue(parent, VERIFY_HOSTS_KEY, computeVerifyHosts());
        // A fresh instance means OpenSSH values missing from the XML return to their defaults
        // instead of keeping earlier ones.
        openSshConfig = new OpenSshConfig();
        openSshConfig.read(parent);
        // Clears the existing list in place, so a list that getEntries handed out earlier, or that
        // was passed to setEntries, is emptied and refilled too.
        entries.clear();
        for (Element entryElement : parent.getChildren(ENTRY_ELEMENT)) {
            HostConfig entry = new HostConfig();
            entry.read(entryElement);
            entries.add(entry);
        }
    }

    @NotNull
    private String getKnownHostsPath() {
        return getKnownHostsFile().getPath();
    }

    @NotNull
    private File getKnownHostsFile() {
        return resolveSshFile("known_hosts");
    }

    private boolean computeVerifyHosts() {
        return tunnelMode == TunnelMode.DIRECT && new File(knownHostsPath).exists();
    }

    /**
     * Returns the live list, not a copy; setEntries likewise stores the given list without firing
     * a change event.
     */
    public List<HostConfig> getEntries() {
        return entries;
    }

    public void setEntries(List<HostConfig> entries) {
        this.entries = entries;
    }

    public TunnelMode getTunnelMode() {
        return tunnelMode;
    }

    public void setTunnelMode(TunnelMode tunnelMode) {
        firePropertyChange(TUNNEL_MODE_KEY, this.tunnelMode, tunnelMode);
        this.tunnelMode = tunnelMode;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        firePropertyChange(HOST_NAME_KEY, this.hostName, hostName);
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        firePropertyChange(PORT_KEY, this.port, port);
        this.port = port;
    }

    public boolean isVerifyHosts() {
        return verifyHosts;
    }

    public void setVerifyHosts(boolean verifyHosts) {
        firePropertyChange(VERIFY_HOSTS_KEY, this.verifyHosts, verifyHosts);
        this.verifyHosts = verifyHosts;
    }

    public String getKnownHosts() {
        return knownHostsPath;
    }

    public void setKnownHosts(String knownHosts) {
        firePropertyChange(KNOWN_HOSTS_KEY, this.knownHostsPath, knownHosts);
        this.knownHostsPath = knownHosts;
    }

    // Builds a styled summary of the tunnel setup for display
    public String describe() {
        // isUnconfigured returns true for DIRECT or MULTI_HOP when there are no hops, which is
        // what makes entries.getFirst safe in the DIRECT case below.
        if (isUnconfigured()) {
            String noneMessage = SshConfigMessages.getMessage("not.configured.label");
            return "{[" + noneMessage + "]:f:(128,128,128)}";
        } else {
            StringBuilder buff = new StringBuilder();
            switch (tunnelMode) {
                case DIRECT:
                    HostConfig entry = entries.getFirst();
                    // Takes the first hop's host but this config's port: a hop named gw with port
                    // 2222 set here gives gw:2222 when isShowPort is true.
                    String host = entry.getHostName() + (isShowPort() ? ":" + port : "");
                    buff.append(formatDirectLabel(entry, host));
                    break;
                case OPENSSH:
                    // With both flags on, user name user, host srv and port 2200 produce
                    // user@srv:2200; with both flags off, the result is just srv.
                    String userInfo = (openSshConfig.isUseUserName() ? openSshConfig.getUserName() + "@" : "");
                    String portInfo = (openSshConfig.isUsePort() ? ":" + openSshConfig.getPort() : "");
                    String openSshDetails = userInfo + openSshConfig.getHostName() + portInfo;
                    String openSshString = formatOpenSshLabel(openSshDetails);
                    buff.append(openSshString);
                    break;
                case MULTI_HOP:
                    buff.append(getMultiHopLabel());
                    buff.append(" {");
                    for (HostConfig e : entries) {
                        // Colons are escaped with a backslash: hops a:22 and b:2200 with target t
                        // and port 3306 give the label followed by {a\:22 -> b\:2200 ->
                        // t\:3306:b}.
                        buff.append(e.getHostName()).append("\\:").append(e.getPort()).append(" -> ");
                    }
                    buff.append(hostName);
                    if (isShowPort()) {
                        buff.append("\\:");
                        buff.append(port);
                    }
                    buff.append(":b}");
                    break;
                default:
                    throw new RuntimeException(tunnelMode.name());
            }
            return buff.toString();
        }
    }

    @NotNull
    @Nls
    protected String formatDirectLabel(HostConfig entry, String host) {
        return SshConfigMessages.getLocalizedMessage("direct.ssh.to.0.label", host);
    }

    @NotNull
    @Nls
    protected String getMultiHopLabel() {
        return SshConfigMessages.getMessage("multi.hop.label");
    }

    @NotNull
    @Nls
    protected String formatOpenSshLabel(String openSshDetails) {
        return SshConfigMessages.getMessage("openssh.to.0.label", openSshDetails);
    }

    /**
     * Subclasses can return false to leave the target port out of the DIRECT and MULTI_HOP
     * summaries; the hop ports in MULTI_HOP are still shown.
     */
    protected boolean isShowPort() {
        return true;
    }

    public boolean isUnconfigured() {
        return tunnelMode != TunnelMode.OPENSSH && entries.isEmpty();
    }

    /**
     * The settings as XML text, so that an edit can be undone with setEditValue.
     */
    public String getEditValue() {
        Element element = new Element(SSH_ELEMENT);
        write(element);
        return new XMLOutputter().outputString(element);
    }

    public void setEditValue(String editValue) {
        // Expects text as produced by getEditValue, whose root is the ssh element. A parse failure
        // is rethrown as IllegalArgumentException before read runs, so the state stays as it was.
        try {
            read(new SAXBuilder().build(new StringReader(editValue)).getRootElement());
        } catch (JDOMException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public TunnelConfig copyConfig() {
        // Must call super.copy and not copy, since the copy override below calls back into this
        // method.
        return (TunnelConfig) super.copy();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TunnelConfig that = (TunnelConfig) o;
        // Compares hops in order with HostConfig.equals. Of the OpenSSH settings, options is not
        // compared, so configs that differ only there are equal and hash alike.
        return port == that.port && verifyHosts == that.verifyHosts && Objects.equals(entries, that.entries) && tunnelMode == that.tunnelMode && Objects.equals(hostName, that.hostName) && Objects.equals(knownHostsPath, that.knownHostsPath)
                && Objects.equals(openSshConfig.isUseUserName(), that.openSshConfig.isUseUserName()) && Objects.equals(openSshConfig.getUserName(), that.openSshConfig.getUserName())
                && Objects.equals(openSshConfig.isUsePort(), that.openSshConfig.isUsePort()) && Objects.equals(openSshConfig.getPort(), that.openSshConfig.getPort())
                && Objects.equals(openSshConfig.getHostName(), that.openSshConfig.getHostName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(entries, tunnelMode, hostName, port, verifyHosts, knownHostsPath,
                openSshConfig.isUseUserName(), openSshConfig.getUserName(), openSshConfig.isUsePort(), openSshConfig.getPort(), openSshConfig.getHostName());
    }

    public String getHostKey() {
        // Joins the hop host names and the target host with #, without ports: hops a and b with
        // target t give a#b#t, and no hops give just t.
        StringBuilder b = new StringBuilder();
        for (HostConfig entry : entries) {
            b.append(entry.getHostName());
            b.append("#");
        }
        b.append(hostName);
        return b.toString();
    }

    @Override
    public XmlProperties copy() {
        return copyConfig();
    }
}
