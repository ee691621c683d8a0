/*
 * Stores the launcher-related properties of an application: VM parameters and arguments, a custom
 * icon, Windows version information, console mode, unattended mode and the window frame size. Each
 * property is a plain field with a getter and a setter. Nothing here resolves installer variables,
 * so values come back exactly as set. useCustomIcon is declared beside the icon file list, and
 * customizeVersionInfo beside the five versionInfo strings.
 */
package com.install4j.runtime.beans.applications;

import com.install4j.api.beans.AbstractBean;
import com.install4j.api.beans.ExternalFile;
import com.install4j.runtime.beans.SystemLoaded;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the applications of a project: the installer, the uninstaller and custom applications. Holds the launcher settings the compiler reads.
 */
public abstract class Application extends AbstractBean implements SystemLoaded {
    /**
     * Both start empty and are single strings, stored and returned unchanged, with no splitting
     * and no variable resolution here.
     */
    private String vmParameters = "";
    private String arguments = "";
    private boolean useCustomIcon;
    /**
     * An ArrayList that the getter returns live, so callers may add icon files in place;
     * setCustomIconImageFiles replaces the list with the one passed.
     */
    private List<ExternalFile> customIconImageFiles = new ArrayList<>();
    private boolean customizeVersionInfo;
    /**
     * The five version strings start empty and are stored as given; no format is checked, the file
     * version included.
     */
    private String versionInfoCopyright = "";
    private String versionInfoFileDescription = "";
    private String versionInfoInternalName = "";
    private String versionInfoFileVersion = "";
    private String versionInfoProductName = "";
    private boolean windowsConsoleExecutable;
    /**
     * True by default, unlike the other boolean properties here, which all start false.
     */
    private boolean allowUnattended = true;
    /**
     * The frame defaults to 500 by 390. frameSizeClientArea, false by default, is a separate flag,
     * and nothing here changes the two numbers when it is set.
     */
    private int frameWidth = 500;
    private int frameHeight = 390;
    private boolean frameSizeClientArea;

    public String getVmParameters() {
        return vmParameters;
    }

    public void setVmParameters(String vmParameters) {
        this.vmParameters = vmParameters;
    }

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public boolean isUseCustomIcon() {
        return useCustomIcon;
    }

    public void setUseCustomIcon(boolean useCustomIcon) {
        this.useCustomIcon = useCustomIcon;
    }

    public List<ExternalFile> getCustomIconImageFiles() {
        return customIconImageFiles;
    }

    public void setCustomIconImageFiles(List<ExternalFile> customIconImageFiles) {
        this.customIconImageFiles = customIconImageFiles;
    }

    public boolean isCustomizeVersionInfo() {
        return customizeVersionInfo;
    }

    public void setCustomizeVersionInfo(boolean customizeVersionInfo) {
        this.customizeVersionInfo = customizeVersionInfo;
    }

    public String getVersionInfoCopyright() {
        return versionInfoCopyright;
    }

    public void setVersionInfoCopyright(String versionInfoCopyright) {
        this.versionInfoCopyright = versionInfoCopyright;
    }

    public String getVersionInfoFileDescription() {
        return versionInfoFileDescription;
    }

    public void setVersionInfoFileDescription(String versionInfoFileDescription) {
        this.versionInfoFileDescription = versionInfoFileDescription;
    }

    public String getVersionInfoInternalName() {
        return versionInfoInternalName;
    }

    public void setVersionInfoInternalName(String versionInfoInternalName) {
        this.versionInfoInternalName = versionInfoInternalName;
    }

    public String getVersionInfoFileVersion() {
        return versionInfoFileVersion;
    }

    public void setVersionInfoFileVersion(String versionInfoFileVersion) {
        this.versionInfoFileVersion = versionInfoFileVersion;
    }

    public String getVersionInfoProductName() {
        return versionInfoProductName;
    }

    public void setVersionInfoProductName(String versionInfoProductName) {
        this.versionInfoProductName = versionInfoProductName;
    }

    public boolean isWindowsConsoleExecutable() {
        return windowsConsoleExecutable;
    }

    public void setWindowsConsoleExecutable(boolean windowsConsoleExecutable) {
        this.windowsConsoleExecutable = windowsConsoleExecutable;
    }

    public boolean isAllowUnattended() {
        return allowUnattended;
    }

    public void setAllowUnattended(boolean allowUnattended) {
        this.allowUnattended = allowUnattended;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public boolean isFrameSizeClientArea() {
        return frameSizeClientArea;
    }

    public void setFrameSizeClientArea(boolean frameSizeClientArea) {
        this.frameSizeClientArea = frameSizeClientArea;
    }
}
