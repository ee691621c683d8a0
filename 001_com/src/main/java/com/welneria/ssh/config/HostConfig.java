/*
 * Holds one SSH hop: host, port, user, authentication method and key file, with XML persistence
 * and change events. read and write first call the XmlProperties base and then handle five flat
 * child values under the given element, so TunnelConfig can give each hop its own entry element.
 * detectKeyFile can preset the method from key files found in the user's .ssh folder. validate
 * reports the first missing or out-of-range setting, together with the name of the offending
 * field.
 */
package com.welneria.ssh.config;

import com.welneria.internal.util.ValidationResult2;
import com.welneria.internal.util.XmlProperties;

import java.io.File;
import java.util.Objects;

import org.jdom2.Element;
import org.jetbrains.annotations.Nullable;

public class HostConfig extends XmlProperties {
    public static final String AUTHENTICATION_ELEMENT = "authentication";
    public static final String KEY_FILE_ELEMENT = "keyFile";

    private static final String EMPTY_TEXT = "";
    private static final AuthType DEFAULT_AUTH_TYPE = AuthType.PASSWORD;
    private static final String EMPTY_USER_NAME = "";
    /**
     * findDefaultKeyFile searches in this order, so when several of these files exist the first
     * one listed wins.
     */
    private static String[] DEFAULT_KEY_FILE_NAMES = new String[]{"id_rsa", "id_ecdsa", "id_ecdsa_sk", "id_ed25519", "id_ed25519_sk"};
    private String hostName = EMPTY_TEXT;
    private int port = TunnelConfig.DEFAULT_PORT;
    private String userName = EMPTY_USER_NAME;
    private AuthType authType = DEFAULT_AUTH_TYPE;
    private String keyFile = EMPTY_TEXT;

    /**
     * Assigns the fields directly, so no change event fires. When no key file is found, only the
     * method switches to PASSWORD and any existing keyFile is left as it is.
     */
    public void detectKeyFile() {
        File defaultKeyFile = findDefaultKeyFile();
        if (defaultKeyFile != null) {
            keyFile = defaultKeyFile.getPath();
            authType = AuthType.PRIVATE_KEY;
        } else {
            authType = AuthType.PASSWORD;
        }
    }

    @Nullable
    private File findDefaultKeyFile() {
        File keyFile = null;
        for (String keyFileName : DEFAULT_KEY_FILE_NAMES) {
            File file = resolveSshFile(keyFileName);
            if (file.exists()) {
                keyFile = file;
                break;
            }
        }
        return keyFile;
    }

    /**
     * Resolves a name under the .ssh folder of the user.home property, so id_rsa becomes the home
     * path plus .ssh and id_rsa.
     */
    private File resolveSshFile(String fileName) {
        return new File(System.getProperty("user.home"), ".ssh" + File.separator + fileName);
    }

    @Override
    public void write(Element root) {
        super.write(root);
        writeValue(root, "hostName", hostName, EMPTY_TEXT);
        // The default is also the initial value of the field.
        writeValue(root, "port", port, TunnelConfig.DEFAULT_PORT);
        writeValue(root, "userName", userName, EMPTY_USER_NAME);
        writeValue(root, AUTHENTICATION_ELEMENT, authType, DEFAULT_AUTH_TYPE);
        writeValue(root, KEY_FILE_ELEMENT, keyFile, EMPTY_TEXT);
    }

    @Override
    public void read(Element root) {
        super.read(root);
        // Each reader gets the field's current value as its fallback argument.
        hostName = readString(root, "hostName", hostName);
        port = readValue(root, "port", port);
        userName = readString(root, "userName", userName);
        authType = (AuthType) readEnum(root, AUTHENTICATION_ELEMENT, authType);
        keyFile = readString(root, KEY_FILE_ELEMENT, keyFile);
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        firePropertyChange("hostName", this.hostName, hostName);
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        firePropertyChange(TunnelConfig.PORT_KEY, this.port, port);
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        firePropertyChange(TunnelConfig.USER_NAME_KEY, this.userName, userName);
        this.userName = userName;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public void setAuthType(AuthType authType) {
        firePropertyChange(AUTHENTICATION_ELEMENT, this.authType, authType);
        this.authType = authType;
    }

    public String getKeyFile() {
        return keyFile;
    }

    public void setKeyFile(String keyFile) {
        firePropertyChange(KEY_FILE_ELEMENT, this.keyFile, keyFile);
        this.keyFile = keyFile;
    }

    public ValidationResult2 validate() {
        // Checks run in a fixed order and stop at the first failure: with both user name and host
        // name empty, only the user name alert is returned.
        if (userName.isEmpty()) {
            return new ValidationResult2(SshConfigMessages.getMessage("enter.user.name.alert"), "userName");
        } else if (hostName.isEmpty()) {
            return new ValidationResult2(SshConfigMessages.getMessage("enter.host.name.alert"), "hostName");
        } else if (port <= 0 || port > 65535) {
            return new ValidationResult2(SshConfigMessages.getMessage("enter.port.value.alert"), "port");
        } else {
            switch (authType) {
                // Only PRIVATE_KEY needs further input; PASSWORD passes with any key file value,
                // including an empty one.
                case PRIVATE_KEY -> {
                    if (keyFile.isEmpty()) {
                        return new ValidationResult2(SshConfigMessages.getMessage("select.private.key.file.alert"), KEY_FILE_ELEMENT);
                    }
                }
                default -> { }
            }
            // A result with both parts null signals that nothing failed.
            return new ValidationResult2(null, null);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class and compares only the five hop fields, which are also the
        // fields hashCode combines.
        if (o == null || getClass() != o.getClass()) return false;
        HostConfig that = (HostConfig) o;
        return port == that.port && Objects.equals(hostName, that.hostName) && Objects.equals(userName, that.userName) && authType == that.authType && Objects.equals(keyFile, that.keyFile);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostName, port, userName, authType, keyFile);
    }
}
