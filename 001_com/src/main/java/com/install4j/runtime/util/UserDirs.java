package com.install4j.runtime.util;

import java.io.File;
import java.util.Locale;

/**
 * Per-user directories. The config directory is %APPDATA% on Windows,
 * ~/Library/Preferences on macOS and $XDG_CONFIG_HOME or ~/.config elsewhere; the system
 * property "install4j.userConfigDir" overrides it.
 */
public class UserDirs {
    public static File getConfigDir() {
        String override = System.getProperty("install4j.userConfigDir");
        if (override != null) {
            return new File(override);
        }
        String home = System.getProperty("user.home");
        String osName = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        if (osName.startsWith("windows") && System.getenv("APPDATA") != null) {
            return new File(System.getenv("APPDATA"));
        } else if (osName.startsWith("mac")) {
            return new File(home, "Library/Preferences");
        }
        String xdgConfigHome = System.getenv("XDG_CONFIG_HOME");
        return xdgConfigHome != null && !xdgConfigHome.isEmpty() ? new File(xdgConfigHome) : new File(home, ".config");
    }
}
