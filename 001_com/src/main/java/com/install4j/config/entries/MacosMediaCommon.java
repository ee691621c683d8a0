/*
 * Declares the DMG and bundle settings shared by macOS media. These are the volume name,
 * architecture, styling mode, background image, bundle and window geometry, icon size and an extra
 * DMG file list, together with their XML keys and defaults. Implementers provide plain getters and
 * setters. saveMacosCommon and readMacosCommon persist the same twelve keys against those
 * defaults, leaving the file list to the implementer. makeAllPathsRelative rewrites the background
 * image path, and needsNotarization combines isSupportedBy with isAppStoreSubmission.
 */
package com.install4j.config.entries;

import com.welneria.internal.util.XmlHelper;
import com.install4j.compiler.CompilerContext;
import com.install4j.config.ProjectConfig;

import java.io.File;

import org.jdom2.Element;

/**
 * DMG and bundle settings shared by MacOsArchive and MacOsDmgFile. XML persistence is provided as
 * default methods over the getters and setters.
 */
public interface MacosMediaCommon {
    String KEY_VOLUME_NAME = "volumeName";
    String KEY_ARCHITECTURE = "architecture";
    String KEY_DMG_STYLING_MODE = "dmgStylingMode";
    String KEY_USE_BACKGROUND_IMAGE = "useBackgroundImage";
    String KEY_BACKGROUND_IMAGE_FILE = "backgroundImageFile";
    String KEY_BUNDLE_X = "bundleX";
    String KEY_BUNDLE_Y = "bundleY";
    String KEY_WINDOW_X = "windowX";
    String KEY_WINDOW_Y = "windowY";
    String KEY_WINDOW_WIDTH = "windowWidth";
    String KEY_WINDOW_HEIGHT = "windowHeight";
    String KEY_ICON_SIZE = "iconSize";

    /**
     * A variable reference rather than a literal volume name.
     */
    String DEFAULT_VOLUME_NAME = "${compiler:sys.shortName}";
    Architecture DEFAULT_ARCHITECTURE = Architecture.DEFAULT;
    DmgStyling DEFAULT_DMG_STYLING_MODE = DmgStyling.DEFAULT;
    boolean DEFAULT_USE_BACKGROUND_IMAGE = false;
    String DEFAULT_BACKGROUND_IMAGE_FILE = "";
    /**
     * Bundle icon and window positions default to (100,100), the window to 600 by 400, and the
     * icon size to 128.
     */
    int DEFAULT_BUNDLE_X = 100;
    int DEFAULT_BUNDLE_Y = 100;
    int DEFAULT_WINDOW_X = 100;
    int DEFAULT_WINDOW_Y = 100;
    int DEFAULT_WINDOW_WIDTH = 600;
    int DEFAULT_WINDOW_HEIGHT = 400;
    int DEFAULT_ICON_SIZE = 128;

    /**
     * With false, this yields the stored text with variables unexpanded, which is the form
     * saveMacosCommon writes.
     */
    String getVolumeName(boolean translated);

    void setVolumeName(String newString);

    Architecture getArchitecture();

    void setArchitecture(Architecture newValue);

    DmgStyling getDmgStylingMode();

    void setDmgStylingMode(DmgStyling newValue);

    boolean isUseBackgroundImage();

    void setUseBackgroundImage(boolean newValue);

    /**
     * Called with false wherever the stored path is saved, read back or relativized.
     */
    String getBackgroundImageFile(boolean resolved);

    void setBackgroundImageFile(String newString);

    int getBundleX();

    void setBundleX(int newValue);

    int getBundleY();

    void setBundleY(int newValue);

    int getWindowX();

    void setWindowX(int newValue);

    int getWindowY();

    void setWindowY(int newValue);

    int getWindowWidth();

    void setWindowWidth(int newValue);

    int getWindowHeight();

    void setWindowHeight(int newValue);

    int getIconSize();

    void setIconSize(int newValue);

    /**
     * Not handled by saveMacosCommon or readMacosCommon; each implementer persists and
     * path-updates this list itself.
     */
    TopLevelFileList getDmgFiles();

    boolean isSupportedBy(CompilerContext compilerContext);

    boolean isAppStoreSubmission();

    /**
     * App Store submissions are checked by the store; other macOS media files are notarized where
     * the build supports them.
     */
    default boolean needsNotarization(CompilerContext compilerContext) {
        // For MacOsArchive, this is true only for a DMG archive. TGZ fails isSupportedBy, and
        // APPSTORE is excluded by the first condition.
        return !isAppStoreSubmission() && isSupportedBy(compilerContext);
    }

    default void saveMacosCommon(Element element) {
        // Unresolved values are written, so variable references survive a save. Each attribute is
        // passed together with its default.
        XmlHelper.setAttribute(element, KEY_VOLUME_NAME, getVolumeName(false), DEFAULT_VOLUME_NAME);
        XmlHelper.setAttribute(element, KEY_ARCHITECTURE, getArchitecture(), DEFAULT_ARCHITECTURE);
        XmlHelper.setAttribute(element, KEY_DMG_STYLING_MODE, getDmgStylingMode(), DEFAULT_DMG_STYLING_MODE);
        XmlHelper.setAttribute(element, KEY_USE_BACKGROUND_IMAGE, isUseBackgroundImage(), DEFAULT_USE_BACKGROUND_IMAGE);
        XmlHelper.setAttribute(element, KEY_BACKGROUND_IMAGE_FILE, getBackgroundImageFile(false), DEFAULT_BACKGROUND_IMAGE_FILE);
        XmlHelper.setAttribute(element, KEY_BUNDLE_X, getBundleX(), DEFAULT_BUNDLE_X);
        XmlHelper.setAttribute(element, KEY_BUNDLE_Y, getBundleY(), DEFAULT_BUNDLE_Y);
        XmlHelper.setAttribute(element, KEY_WINDOW_X, getWindowX(), DEFAULT_WINDOW_X);
        XmlHelper.setAttribute(element, KEY_WINDOW_Y, getWindowY(), DEFAULT_WINDOW_Y);
        XmlHelper.setAttribute(element, KEY_WINDOW_WIDTH, getWindowWidth(), DEFAULT_WINDOW_WIDTH);
        XmlHelper.setAttribute(element, KEY_WINDOW_HEIGHT, getWindowHeight(), DEFAULT_WINDOW_HEIGHT);
        XmlHelper.setAttribute(element, KEY_ICON_SIZE, getIconSize(), DEFAULT_ICON_SIZE);
    }

    default void readMacosCommon(Element element) {
        // Every value goes through its setter, so a read fires property changes. The current value
        // is passed as the fallback for each key.
        setVolumeName(XmlHelper.getString(element, KEY_VOLUME_NAME, getVolumeName(false)));
        setArchitecture((Architecture) XmlHelper.getEnum(element, KEY_ARCHITECTURE, getArchitecture()));
        setDmgStylingMode((DmgStyling) XmlHelper.getEnum(element, KEY_DMG_STYLING_MODE, getDmgStylingMode()));
        setUseBackgroundImage(XmlHelper.getBoolean(element, KEY_USE_BACKGROUND_IMAGE, isUseBackgroundImage()));
        setBackgroundImageFile(XmlHelper.getString(element, KEY_BACKGROUND_IMAGE_FILE, getBackgroundImageFile(false)));
        setBundleX(XmlHelper.getInt(element, KEY_BUNDLE_X, getBundleX()));
        setBundleY(XmlHelper.getInt(element, KEY_BUNDLE_Y, getBundleY()));
        setWindowX(XmlHelper.getInt(element, KEY_WINDOW_X, getWindowX()));
        setWindowY(XmlHelper.getInt(element, KEY_WINDOW_Y, getWindowY()));
        setWindowWidth(XmlHelper.getInt(element, KEY_WINDOW_WIDTH, getWindowWidth()));
        setWindowHeight(XmlHelper.getInt(element, KEY_WINDOW_HEIGHT, getWindowHeight()));
        setIconSize(XmlHelper.getInt(element, KEY_ICON_SIZE, getIconSize()));
    }

    default void makeAllPathsRelative(File name, File newName) {
        // Only the background image path is rewritten here. The DMG file list and any other paths
        // are updated by the implementer.
        setBackgroundImageFile(ProjectConfig.relativizePath(getBackgroundImageFile(false), newName, name));
    }
}
