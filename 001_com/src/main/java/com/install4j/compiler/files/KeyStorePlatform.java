/*
 * Lists the two platforms, Windows and macOS, whose signing needs a key store. For each, it gives
 * a display name plus the command-line option and build tool property names that carry its key
 * store password.
 */
package com.install4j.compiler.files;

/**
 * The platforms whose code signing needs a key store.
 */
public enum KeyStorePlatform {
    /**
     * The constants hold only option and property names, never password values.
     */
    WINDOWS("Windows", "--win-keystore-password", "winKeystorePassword"),
    MACOS("macOS", "--mac-keystore-password", "macKeystorePassword");

    private final String displayName;
    private final String commandLineOption;
    private final String buildToolProperty;

    KeyStorePlatform(String displayName, String commandLineOption, String buildToolProperty) {
        this.displayName = displayName;
        this.commandLineOption = commandLineOption;
        this.buildToolProperty = buildToolProperty;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCommandLineOption() {
        return commandLineOption;
    }

    public String getBuildToolProperty() {
        return buildToolProperty;
    }
}
