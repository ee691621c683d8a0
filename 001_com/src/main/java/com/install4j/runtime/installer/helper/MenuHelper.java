package com.install4j.runtime.installer.helper;

/**
 * Names of the desktop entry files that installers create for menu entries.
 */
public class MenuHelper {

    /**
     * A name unique per installation: the base name prefixed with the installation directory,
     * non-alphanumeric characters replaced by "-". The ".desktop" suffix is added by callers.
     */
    public static String getRelativeDesktopFileName(String installationDirectory, String baseName) {
        String prefix = installationDirectory.replaceAll("[^A-Za-z0-9]+", "-").replaceAll("^-+|-+$", "");
        return (prefix.isEmpty() ? "" : prefix + "-") + baseName.replaceAll("[^A-Za-z0-9._]+", "-");
    }
}
