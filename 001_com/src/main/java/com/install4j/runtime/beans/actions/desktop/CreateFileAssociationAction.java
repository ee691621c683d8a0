/*
 * Bean properties for a file association: the extension, description and launcher id, per-platform
 * flags and icon files, a MIME type for Unix and extra parameters for Windows. Each string getter
 * passes the stored text through replaceVariables, so installer variables are resolved on every
 * read. The setters store the raw text, and the boolean getters return stored values.
 */
package com.install4j.runtime.beans.actions.desktop;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Associates a file extension with a launcher.
 */
public class CreateFileAssociationAction extends AbstractInstallAction implements SystemLoaded {
    /**
     * Each string property starts empty rather than null, so a property that was never set gives
     * replaceVariables an empty string.
     */
    private String description = "";
    private String extension = "";
    private String launcherId = "";
    /**
     * The boolean flags all start false, so neither platform is enabled until set.
     */
    private boolean selected;
    private boolean unix;
    private String unixIconFile = "";
    private String unixMimeType = "";
    private String winAdditionalParameters = "";
    private boolean windows;
    private String windowsIconFile = "";

    public String getDescription() {
        // Because the getters return resolved text, copying a getter's value back through its
        // setter would store the replaced text in place of the variable reference.
        return replaceVariables(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtension() {
        return replaceVariables(extension);
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getLauncherId() {
        return replaceVariables(launcherId);
    }

    public void setLauncherId(String launcherId) {
        this.launcherId = launcherId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUnix() {
        return unix;
    }

    public void setUnix(boolean unix) {
        this.unix = unix;
    }

    public String getUnixIconFile() {
        return replaceVariables(unixIconFile);
    }

    public void setUnixIconFile(String unixIconFile) {
        this.unixIconFile = unixIconFile;
    }

    public String getUnixMimeType() {
        return replaceVariables(unixMimeType);
    }

    public void setUnixMimeType(String unixMimeType) {
        this.unixMimeType = unixMimeType;
    }

    public String getWinAdditionalParameters() {
        return replaceVariables(winAdditionalParameters);
    }

    public void setWinAdditionalParameters(String winAdditionalParameters) {
        this.winAdditionalParameters = winAdditionalParameters;
    }

    public boolean isWindows() {
        return windows;
    }

    public void setWindows(boolean windows) {
        this.windows = windows;
    }

    public String getWindowsIconFile() {
        return replaceVariables(windowsIconFile);
    }

    public void setWindowsIconFile(String windowsIconFile) {
        this.windowsIconFile = windowsIconFile;
    }
}
