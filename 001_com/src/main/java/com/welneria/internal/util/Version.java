package com.welneria.internal.util;

import com.install4j.runtime.util.UserDirs;

import java.io.File;
import java.util.Locale;

/**
 * The version of the running product and facts about the machine it runs on.
 */
public class Version {
    /**
     * The architecture of the running VM as it reports it, for example "amd64" or "aarch64".
     */
    public static final String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);

    /**
     * The Implementation-Version of the product jar, or "unknown" when run from classes.
     */
    public static String getVersion() {
        String version = Version.class.getPackage().getImplementationVersion();
        return version != null ? version : "unknown";
    }

    /**
     * "windows", "macos", "linux" or "unix".
     */
    public static String getPlatform() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.startsWith("windows")) {
            return "windows";
        } else if (os.startsWith("mac")) {
            return "macos";
        } else if (os.startsWith("linux")) {
            return "linux";
        }
        return "unix";
    }

    public static File getHomeDirectory() {
        return new File(System.getProperty("user.home"));
    }

    public static File getStartDirectory() {
        return new File(System.getProperty("user.dir"));
    }

    /**
     * The directory dirName in the per-user configuration directory.
     */
    public static File resolveUserDir(String dirName) {
        return new File(UserDirs.getConfigDir(), dirName);
    }

    public static String[] splitArguments(String commandLine) {
        return StringUtils.splitArguments(commandLine).toArray(new String[0]);
    }
}
