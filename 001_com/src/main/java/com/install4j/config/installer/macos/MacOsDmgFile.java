/*
 * Holds the settings of a macOS DMG installer medium: installer name, volume name, architecture,
 * window and icon layout, background image, compression flag and the list of top-level files
 * placed in the DMG. Every setter fires a property change with the field's old value and the new
 * one, and only then stores the new value. writeElement and readElement handle the same values in
 * the same order: superclass content, installer name, the shared macOS block through
 * saveMacosCommon and readMacosCommon, the compression flag, and finally the file list. The medium
 * counts as supported only when the compiler context reports the dmg archive format.
 */
package com.install4j.config.installer.macos;

import com.install4j.config.entries.Architecture;
import com.install4j.config.entries.DmgStyling;
import com.install4j.config.entries.MacosMediaCommon;
import com.install4j.config.entries.TopLevelFileList;

import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.macos.MacResourceLoader;
import com.install4j.config.jre.DefaultPackager;
import com.install4j.config.jre.JreBundleConfig;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.runtime.installer.MediaPlatformType;

import java.io.File;
import java.util.Objects;

import org.jdom2.Element;

/**
 * Installer media producing a macOS DMG. It keeps its own copy of the MacosMediaCommon fields
 * because it extends MediaFileSettings rather than MacOsArchive.
 */
public abstract class MacOsDmgFile extends MediaFileSettings implements MacosMediaCommon {
    /**
     * Attribute names used both by writeAttribute and by the matching readString and readBoolean
     * calls, so a renamed key would stop older files from loading that value.
     */
    private static final String KEY_COMPRESS_DMG = "compressDmg";
    private static final String KEY_INSTALLER_NAME = "installerName";

    /**
     * Compiler variable wrapped in an i18n lookup. It is stored unresolved and expanded only
     * through resolveInstallerName.
     */
    private static final String DEFAULT_INSTALLER_NAME = "${i18n:InstallerName(${compiler:sys.fullName})}";
    private static final boolean DEFAULT_COMPRESS_DMG = false;


    /**
     * Built once in the constructor from the same context and never reassigned here. getDmgFiles
     * hands out this same object, so changes made through it are what writeElement saves.
     */
    private TopLevelFileList dmgFiles;

    /**
     * Holds the raw text, variables included. Callers choose at read time whether it is resolved
     * and translated.
     */
    private String installerName = DEFAULT_INSTALLER_NAME;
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
    private boolean compressDmg = DEFAULT_COMPRESS_DMG;

    /**
     * nameKey goes straight to the superclass. Only the DMG file list is created here; the other
     * fields start at their declared defaults.
     */
    protected MacOsDmgFile(TransformableConfig context, String nameKey) {
        super(context, nameKey);
        dmgFiles = new TopLevelFileList(context);
    }

    @Override
    protected String getDefaultInstallDir() {
        // Returned unexpanded. Resolving the compiler variable is left to whoever uses the install
        // directory.
        return "${compiler:sys.fullName}";
    }

    /**
     * For a fresh config, getInstallerName(false) returns DEFAULT_INSTALLER_NAME exactly as
     * written, with both the i18n and the compiler variable still in it.
     */
    public String getInstallerName(boolean translated) {
        // One flag drives both steps. False returns the raw string with its variables. True
        // resolves user values and then translates.
        return resolveInstallerName(translated, translated);
    }

    /**
     * The two flags are independent. A caller can translate text whose user values were not
     * resolved, or resolve without translating, which getInstallerName cannot do.
     */
    public String resolveInstallerName(boolean allowUserValues, boolean translated) {
        // Variables are resolved first, and the result then goes through the context's I18n
        // translation.
        String result = resolvePath(installerName, allowUserValues);
        // Only this branch dereferences getRoot().getI18n(), so an untranslated call does not
        // touch the I18n object at all.
        if (translated) {
            result = getRoot().getI18n().translate(result);
        }
        return result;
    }

    /**
     * The event is fired while installerName still holds the old value, which is how the old value
     * reaches listeners. Every setter below keeps the same order.
     */
    public void setInstallerName(String newString) {
        firePropertyChange(KEY_INSTALLER_NAME, installerName, newString);
        installerName = newString;
    }

    @Override
    public String getVolumeName(boolean resolved) {
        // The flag is passed straight to resolvePath, the same pattern as getBackgroundImageFile.
        return resolvePath(volumeName, resolved);
    }

    @Override
    public void setVolumeName(String newString) {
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

    public void setCompressDmg(boolean compress) {
        firePropertyChange(KEY_COMPRESS_DMG, compressDmg, compress);
        compressDmg = compress;
    }

    public boolean isCompressDmg() {
        return compressDmg;
    }

    @Override
    public MediaPlatformType getPlatformType() {
        return MediaPlatformType.MACOS;
    }

    @Override
    public JreBundleConfig createJreBundleConfig() {
        // Every call returns a new packager bound to this entry's context.
        return new DefaultPackager(getRoot());
    }

    @Override
    public TopLevelFileList getDmgFiles() {
        return dmgFiles;
    }

    @Override
    protected void readElement(Element element) {
        // The superclass reads first, so the values below are read after the shared installer
        // settings are in place.
        super.readElement(element);
        // Read order mirrors writeXml. Each read falls back to the current field, so absent
        // attributes keep their defaults.
        installerName = readString(element, KEY_INSTALLER_NAME, installerName);
        // Reads the shared macOS fields at the same position where writeElement calls
        // saveMacosCommon.
        readMacosCommon(element);
        compressDmg = readBoolean(element, KEY_COMPRESS_DMG, compressDmg);
        // The file list reads its own content from this same element, after all attributes of this
        // class.
        dmgFiles.readXml(element);
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        // Each attribute is written together with its default.
        writeAttribute(element, KEY_INSTALLER_NAME, installerName, DEFAULT_INSTALLER_NAME);
        saveMacosCommon(element);
        writeAttribute(element, KEY_COMPRESS_DMG, compressDmg, DEFAULT_COMPRESS_DMG);
        // Written last to match the position of dmgFiles.readXml in readElement.
        dmgFiles.writeXml(element);
    }

    @Override
    public void makeAllPathsRelative(File name, File newName) {
        // Rebases the paths held by MediaFileSettings before the macOS-specific ones are handled.
        super.makeAllPathsRelative(name, newName);
        // The explicit interface call is needed because the superclass method takes precedence. It
        // rebases the background image path, and then the DMG file list is rebased.
        MacosMediaCommon.super.makeAllPathsRelative(name, newName);
        dmgFiles.updateFilePaths(name, newName);
    }

    /**
     * Only the archive format is checked; no other setting of this medium affects the result.
     */
    @Override
    public boolean isSupportedBy(CompilerContext compilerContext) {
        // Supported only when the compiler context reports the "dmg" archive format.
        // Objects.equals makes a null format count as unsupported.
        return Objects.equals(MacResourceLoader.getArchiveFormat(compilerContext), "dmg");
    }

    @Override
    public boolean isAppStoreSubmission() {
        // DMG installer media always report false here.
        return false;
    }
}
