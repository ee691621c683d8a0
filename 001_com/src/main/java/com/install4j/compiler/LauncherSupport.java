package com.install4j.compiler;

import com.melmedor.config.ExecutableType;
import com.melmedor.config.JreSettings;
import com.melmedor.launcher.BuildException;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.runtime.launcher.UnixLauncher;

/**
 * What the launcher scripts of a media file need to start a launcher through the launcher
 * runtime: the jar beside the runtime jar, the main class with its arguments and whether the
 * JVM may be chosen with -jvm=.
 */
public class LauncherSupport {
    private static final String INSTALLER_JAR_NAME = "user.jar";

    public boolean isJvmParameterAllowed(LauncherConfig launcherConfig) {
        return launcherConfig.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.INSTALLER
                || launcherConfig.isUninstaller() || launcherConfig.isInstallerApplication();
    }

    public void prepareLauncher(LauncherConfig launcherConfig) throws BuildException {
        launcherConfig.getSettings().getJreSettings().validate();
    }

    public String getLauncherJarName(LauncherConfig launcherConfig) {
        return INSTALLER_JAR_NAME;
    }

    public String getMainClassArguments(LauncherConfig launcherConfig) {
        JreSettings jreSettings = launcherConfig.getSettings().getJreSettings();
        return UnixLauncher.class.getName() + " \"" + jreSettings.getMainClass(true) + "\"";
    }

    public String getStartupWmClass(LauncherConfig launcherConfig) {
        String mainClass = launcherConfig.getSettings().getJreSettings().getMainClass(true);
        return "install4j-" + mainClass.replace('.', '-').replace('/', '-');
    }
}
