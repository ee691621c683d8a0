/*
 * The concrete application config: a process-wide singleton over ConfigBase that names its XML
 * root, version, licence store and per-user directory. On first creation, when no config file
 * exists yet, it starts from the template and then tries the legacy directories. The look-and-feel
 * hooks are fixed: the theme is always automatic, the boolean options are false, and the setters
 * ignore their arguments.
 */
package com.melmedor.config;

import com.welneria.internal.gui.laf.ThemeType;
import com.welneria.internal.license.LicenseStore;
import com.melmedor.BaseLauncher;
import com.melmedor.ExeApp;
import com.melmedor.license.LicenseInfo;

import java.io.IOException;

import org.jdom2.JDOMException;
import org.jetbrains.annotations.NotNull;

public class MelmedorConfig extends ConfigBase {
    private static final String COMMON_NAME = "melmeDorCommon";
    private static final String LEGACY_SUFFIX_V2 = ".melmedor2";
    private static final String LEGACY_SUFFIX_V3 = ".melmedor3";
    private static final String LEGACY_SUFFIX_V4 = ".melmedor4";
    private static final String V8_DIR = "melmedor/v8";
    private static final String V9_DIR = "melmedor/v9";

    private static ConfigBase instance;

    /**
     * Creates the instance lazily on the first call; a failure to read or create the config
     * surfaces as a RuntimeException.
     */
    public static synchronized ConfigBase getInstance() {
        if (instance == null) {
            try {
                createInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return instance;
    }

    public static ConfigBase createInstance() throws IOException, JDOMException {
        instance = new MelmedorConfig();
        // A missing config file means a first start: the template is loaded and legacy configs are
        // looked for. Otherwise the existing file is read.
        boolean createMode = !instance.getConfigFile().exists();
        instance.load(createMode);

        if (createMode) {
            migrateLegacyConfigs();
        }

        return instance;
    }

    /**
     * The first older config found wins, tried newest first: the v8 directory, then the .melmedor4,
     * .melmedor3 and .melmedor2 user directories.
     */
    private static void migrateLegacyConfigs() {
        if (instance.loadFrom(V8_DIR)) {
            return;
        }
        if (instance.loadFrom(LEGACY_SUFFIX_V4)) {
            return;
        }
        if (instance.loadFrom(LEGACY_SUFFIX_V3)) {
            return;
        }
        instance.loadFrom(LEGACY_SUFFIX_V2);
    }

    /**
     * Valid only before any instance exists; a second call, or a call after getInstance or
     * createInstance ran, throws.
     */
    public static void setInstance(ConfigBase instance) {
        if (MelmedorConfig.instance != null) {
            throw new RuntimeException("Config has already been set");
        }
        MelmedorConfig.instance = instance;
    }

    @Override
    protected String getRootElementName() {
        return COMMON_NAME;
    }

    @Override
    protected String getVersion() {
        return ExeApp.VERSION_STRING;
    }

    @Override
    protected BaseLauncher getApplication() {
        return ExeApp.getBuildDate();
    }

    @Override
    protected LicenseStore createStore() {
        return new LicenseInfo();
    }

    @Override
    protected String getConfigDirName() {
        // The per-user directory for the current config, which ConfigBase places under
        // UserDirs.getConfigDir.
        return V9_DIR;
    }

    @NotNull
    @Override
    public ThemeType getLookAndFeel() {
        return ThemeType.AUTO;
    }

    @Override
    public void setLookAndFeel(@NotNull ThemeType ignored) {
    }

    @Override
    public boolean isOverrideUiFont() {
        return false;
    }

    @Override
    public void setOverrideUiFont(boolean fontAntialias) {
    }

    @Override
    public boolean isMacosThemes() {
        return false;
    }

    @Override
    public void setMacosThemes(boolean ignored) {
    }

    @NotNull
    @Override
    public String getUiFontFace() {
        // Font face and size have no stored value here, so reading either one throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setUiFontFace(@NotNull String fontName) {
    }

    @Override
    public int getUiFontSize() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setUiFontSize(int fontSize) {
    }
}
