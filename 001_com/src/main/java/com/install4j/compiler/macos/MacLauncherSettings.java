/*
 * Adapts the launcher configuration writer to macOS. fillValues adds macOS-specific entries under
 * numeric keys after the base values, converting booleans through toValue. The path overrides
 * apply Unix conventions: home expansion, forward slashes, colon separators and slash-rooted
 * absolute paths.
 */
package com.install4j.compiler.macos;

import com.welneria.internal.io.FileUtil;
import com.melmedor.launcher.BuildException;
import com.melmedor.build.LauncherConfigWriter;
import com.melmedor.config.ConfigBase;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.SplashScreen2;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.config.GlobalSettings;
import com.install4j.config.associations.LauncherConfig;

public class MacLauncherSettings extends LauncherConfigWriter {
    private final LauncherConfig config;
    private final MacBuildContext bundle;

    public MacLauncherSettings(LauncherConfig config, ConfigBase configBase, String placeholderPrefix, MacBuildContext bundle, BundleEntry jre) {
        super(config.getSettings(), configBase, placeholderPrefix, jre);
        this.bundle = bundle;
        this.config = config;
    }

    @Override
    protected void fillValues() throws BuildException {
        // The base values are filled first, and the entries below are added after them.
        super.fillValues();
        final ExecutableSettings executableSettings = launcherSettings.getExecutableSettings();
        final SplashScreen2 splashScreen2 = launcherSettings.getSplashScreen();
        putValue(10001, executableSettings.getExecutableDirectory(true));
        putValue(10002, splashScreen2.getImageName());
        putValue(148, toValue(GlobalSettings.getInstance().getLicenseInfo().isTimeLimited()));
        putValue(10006, toValue(bundle.isSingleBundle()));
        putValue(10007, toValue(config.isSwtApp()));
        ExecutableType type = config.getSettings().getExecutableSettings().getExecutableType();
        // True only for GUI and INSTALLER executable types.
        putValue(162, toValue(type == ExecutableType.GUI || type == ExecutableType.INSTALLER));
        putValue(10011, toValue(bundle.getMediaFile().isUseAppDirName()));
    }

    @Override
    protected String convertPath(String s) {
        // A leading "~" becomes ${HOME}. Backslashes turn into slashes and semicolons into colons;
        // for example, "~\\lib;x" becomes "${HOME}/lib:x".
        if (s.startsWith("~")) {
            s = "${HOME}" + s.substring(1);
        }
        return s.replace('\\', '/').replace(';', ':');
    }

    @Override
    protected boolean isAbsolutePath(String s) {
        // Only a leading slash counts as absolute, so a "~" or ${HOME} path is treated as
        // relative.
        return s.startsWith("/");
    }

    @Override
    protected String convertJrePath(String jre) {
        // Normalizes the JRE path with FileUtil before the base conversion.
        return super.convertJrePath(FileUtil.normalize(jre));
    }
}
