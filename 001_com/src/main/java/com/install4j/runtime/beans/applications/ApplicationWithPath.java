package com.install4j.runtime.beans.applications;

import java.io.File;

/**
 * An application that gets its own executable in a directory of the installation.
 */
public class ApplicationWithPath extends Application {
    private String executableName = "";
    private File executableDirectory = new File(".");
    private String unixMode = "755";
    private boolean useCustomMacosExecutableName;
    private String customMacosExecutableName = "";

    public String getExecutableName() {
        return executableName;
    }

    public void setExecutableName(String executableName) {
        this.executableName = executableName;
    }

    public File getExecutableDirectory() {
        return executableDirectory;
    }

    public void setExecutableDirectory(File executableDirectory) {
        this.executableDirectory = executableDirectory;
    }

    public String getUnixMode() {
        return unixMode;
    }

    public void setUnixMode(String unixMode) {
        this.unixMode = unixMode;
    }

    public boolean isUseCustomMacosExecutableName() {
        return useCustomMacosExecutableName;
    }

    public void setUseCustomMacosExecutableName(boolean useCustomMacosExecutableName) {
        this.useCustomMacosExecutableName = useCustomMacosExecutableName;
    }

    public String getCustomMacosExecutableName() {
        return customMacosExecutableName;
    }

    public void setCustomMacosExecutableName(String customMacosExecutableName) {
        this.customMacosExecutableName = customMacosExecutableName;
    }

    /**
     * The executable directory as a relative path with "/" separators; "." for the installation
     * directory itself.
     */
    public String getUsedExecutableDirectory() {
        String path = executableDirectory.getPath().replace('\\', '/');
        return path.isEmpty() ? "." : path;
    }

    /**
     * The path of the executable relative to the installation directory, with the Windows suffix
     * if requested.
     */
    public String getUsedExecutablePath(boolean windows) {
        String directory = getUsedExecutableDirectory();
        String name = executableName + (windows ? ".exe" : "");
        return directory.equals(".") ? name : directory + "/" + name;
    }
}
