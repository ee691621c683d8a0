/*
 * Abstract macOS media configuration that packages the application as a DMG, a .tgz or an App
 * Store .pkg. It holds the archive type, a provisioning profile path, the shared macOS settings
 * and an extra DMG file list. Every setter fires a property change and then assigns. readElement
 * and writeElement extend the base element handling in one fixed order: archive type, provisioning
 * profile, the shared settings through the MacosMediaCommon default methods, then the file list.
 * The archive type alone decides isSupportedBy and isAppStoreSubmission, and through them
 * needsNotarization.
 */
package com.install4j.config.installer.macos;

import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.entries.Architecture;
import com.install4j.config.entries.ArchiveType;
import com.install4j.config.entries.DmgStyling;
import com.install4j.config.entries.MacosMediaCommon;
import com.install4j.config.entries.TopLevelFileList;

import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.runtime.installer.MediaPlatformType;

import java.io.File;

import org.jdom2.Element;

/**
 * Shared state for macOS archive media. The MacosMediaCommon fields are repeated here and in
 * MacOsDmgFile because the two extend different base classes.
 */
public abstract class MacOsArchive extends MediaInstallerConfig implements MacosMediaCommon {
    public static final String KEY_ARCHIVE_TYPE = "archiveType";
    public static final String KEY_PROVISIONING_PROFILE = "provisioningProfile";

    private static final ArchiveType DEFAULT_ARCHIVE_TYPE = ArchiveType.DMG;
    private static final String DEFAULT_PROVISIONING_PROFILE = "";

    /**
     * Created once in the constructor with this entry's context. It is read, written and
     * path-updated in step with this entry.
     */
    private TopLevelFileList dmgFiles;

    /**
     * Starts as DMG, which is also the default passed to writeAttribute when saving.
     */
    private ArchiveType archiveType = DEFAULT_ARCHIVE_TYPE;
    private String provisioningProfile = DEFAULT_PROVISIONING_PROFILE;

    /**
     * The shared fields start from MacosMediaCommon's defaults, so a new archive holds the same
     * values that saveMacosCommon compares against.
     */
    private String volumeName = DEFAULT_VOLUME_NAME;
    private Architecture architecture = DEFAULT_ARCHITECTURE;
    private DmgStyling dmgStylingMode = DEFAULT_DMG_STYLING_MODE;
    private boolean useBackgroundImage = DEFAULT_USE_BACKGROUND_IMAGE;
    private String backgroundImageFile = DEFAULT_BACKGROUND_IMAGE_FILE;
    private int bundleX = DEFAULT_BUNDLE_X;
    private int bundleY = DEFAULT_BUNDLE_Y;
    private int windowX = DEFAULT_WINDOW_X;
    private int windowY = DEFAULT_WINDOW_Y;
    private int windowWidth = DEFAULT_WINDOW_WIDTH;
    private int windowHeight = DEFAULT_WINDOW_HEIGHT;
    private int iconSize = DEFAULT_ICON_SIZE;

    public MacOsArchive(TransformableConfig context, String nameKey) {
        super(context, nameKey);
        // The list must exist before readElement, writeElement or makeAllPathsRelative run,
        // because all three dereference it.
        dmgFiles = new TopLevelFileList(context);
    }

    @Override
    public String getVolumeName(boolean resolved) {
        // With false, this returns the stored text that saveMacosCommon writes and readMacosCommon
        // passes as its fallback.
        return resolvePath(volumeName, resolved);
    }

    @Override
    public void setVolumeName(String newString) {
        // Old and new values are passed before the field is assigned; every setter in this class
        // follows that order.
        firePropertyChange(KEY_VOLUME_NAME, this.volumeName, newString);
        this.volumeName = newString;
    }

    @Override
    public Architecture getArchitecture() {
        return architecture;
    }

    @Override
    public void setArchitecture(Architecture newValue) {
        firePropertyChange(KEY_ARCHITECTURE, architecture, newValue);
        architecture = newValue;
    }

    @Override
    public DmgStyling getDmgStylingMode() {
        return dmgStylingMode;
    }

    @Override
    public void setDmgStylingMode(DmgStyling newValue) {
        firePropertyChange(KEY_DMG_STYLING_MODE, dmgStylingMode, newValue);
        dmgStylingMode = newValue;
    }

    @Override
    public boolean isUseBackgroundImage() {
        return useBackgroundImage;
    }

    @Override
    public void setUseBackgroundImage(boolean newValue) {
        firePropertyChange(KEY_USE_BACKGROUND_IMAGE, useBackgroundImage, newValue);
        useBackgroundImage = newValue;
    }

    @Override
    public String getBackgroundImageFile(boolean resolved) {
        return resolvePath(backgroundImageFile, resolved);
    }

    @Override
    public void setBackgroundImageFile(String newString) {
        firePropertyChange(KEY_BACKGROUND_IMAGE_FILE, backgroundImageFile, newString);
        backgroundImageFile = newString;
    }

    @Override
    public int getBundleX() {
        return bundleX;
    }

    @Override
    public void setBundleX(int newValue) {
        firePropertyChange(KEY_BUNDLE_X, bundleX, newValue);
        bundleX = newValue;
    }

    @Override
    public int getBundleY() {
        return bundleY;
    }

    @Override
    public void setBundleY(int newValue) {
        firePropertyChange(KEY_BUNDLE_Y, bundleY, newValue);
        bundleY = newValue;
    }

    @Override
    public int getWindowX() {
        return windowX;
    }

    @Override
    public void setWindowX(int newValue) {
        firePropertyChange(KEY_WINDOW_X, windowX, newValue);
        windowX = newValue;
    }

    @Override
    public int getWindowY() {
        return windowY;
    }

    @Override
    public void setWindowY(int newValue) {
        firePropertyChange(KEY_WINDOW_Y, windowY, newValue);
        windowY = newValue;
    }

    @Override
    public int getWindowWidth() {
        return windowWidth;
    }

    @Override
    public void setWindowWidth(int newValue) {
        firePropertyChange(KEY_WINDOW_WIDTH, windowWidth, newValue);
        windowWidth = newValue;
    }

    @Override
    public int getWindowHeight() {
        return windowHeight;
    }

    @Override
    public void setWindowHeight(int newValue) {
        firePropertyChange(KEY_WINDOW_HEIGHT, windowHeight, newValue);
        windowHeight = newValue;
    }

    @Override
    public int getIconSize() {
        return iconSize;
    }

    @Override
    public void setIconSize(int newValue) {
        firePropertyChange(KEY_ICON_SIZE, iconSize, newValue);
        iconSize = newValue;
    }

    @Override
    public TopLevelFileList getDmgFiles() {
        return dmgFiles;
    }

    @Override
    public MediaPlatformType getPlatformType() {
        // Fixed to MACOS for all subclasses that do not override it.
        return MediaPlatformType.MACOS;
    }

    public ArchiveType getArchiveType() {
        return archiveType;
    }

    /**
     * The assigned type changes the results of isSupportedBy and isAppStoreSubmission, and thereby
     * needsNotarization.
     */
    public void setArchiveType(ArchiveType archiveType) {
        firePropertyChange(KEY_ARCHIVE_TYPE, this.archiveType, archiveType);
        this.archiveType = archiveType;
    }

    /**
     * The flag is handed straight to resolvePath, as the other path getters here do.
     */
    public String getProvisioningProfile(boolean resolve) {
        return resolvePath(provisioningProfile, resolve);
    }

    public void setProvisioningProfile(String newString) {
        firePropertyChange(KEY_PROVISIONING_PROFILE, provisioningProfile, newString);
        provisioningProfile = newString;
    }

    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        // Unlike the shared settings, these two fields are assigned directly, so reading them
        // fires no property change.
        archiveType = (ArchiveType) readEnum(element, KEY_ARCHIVE_TYPE, archiveType);
        provisioningProfile = readString(element, KEY_PROVISIONING_PROFILE, provisioningProfile);
        // The shared settings are read through their setters after the base element and these two
        // fields, and the file list comes last. writeElement uses the same order.
        readMacosCommon(element);
        dmgFiles.readXml(element);
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        // Written together with its default, as saveMacosCommon does for the shared keys.
        writeAttribute(element, KEY_ARCHIVE_TYPE, archiveType, DEFAULT_ARCHIVE_TYPE);
        writeAttribute(element, KEY_PROVISIONING_PROFILE, provisioningProfile, DEFAULT_PROVISIONING_PROFILE);
        saveMacosCommon(element);
        // The file list is written last, mirroring the read order above.
        dmgFiles.writeXml(element);
    }

    @Override
    public void makeAllPathsRelative(File name, File newName) {
        super.makeAllPathsRelative(name, newName);
        // The Interface.super form is needed because this method overrides both the base class
        // method and the interface default. This call relativizes the background image path.
        MacosMediaCommon.super.makeAllPathsRelative(name, newName);
        // The extra DMG file paths need their own update, because the interface default covers
        // only the background image.
        dmgFiles.updateFilePaths(name, newName);
    }

    @Override
    public boolean isSupportedBy(CompilerContext compilerContext) {
        // Ignores the compiler context: only DMG counts as supported. TGZ and APPSTORE archives
        // get false, so needsNotarization returns false for them.
        return getArchiveType() == ArchiveType.DMG;
    }

    @Override
    public boolean isAppStoreSubmission() {
        // A true result here excludes the archive from notarization in needsNotarization, whatever
        // isSupportedBy returns.
        return getArchiveType() == ArchiveType.APPSTORE;
    }
}
