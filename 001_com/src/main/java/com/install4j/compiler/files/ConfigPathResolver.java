package com.install4j.compiler.files;

import com.melmedor.config.Project;
import com.melmedor.config.SplashScreen2;
import com.melmedor.launcher.PathUtils;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;

import java.io.File;
import java.util.function.BiConsumer;

/**
 * Where launchers lie in the tree of a media file. Launchers of the default file set lie below
 * the installation directory; those of another file set below the folder that holds that file
 * set (".i4j_external_" + file set id) until it is moved to its own location at install time.
 */
public class ConfigPathResolver {
    private static final String EXTERNAL_PREFIX = ".i4j_external_";

    public static String getPathPrefix(LauncherConfig launcherConfig, MediaSetCompiler compiler) {
        String fileSet = launcherConfig.getFileset();
        return fileSet == null || fileSet.isBlank() ? "" : EXTERNAL_PREFIX + fileSet + "/";
    }

    public static String getInstallationPrefix(LauncherConfig launcherConfig, MediaSetCompiler compiler) {
        return getPathPrefix(launcherConfig, compiler);
    }

    /**
     * The path of the launcher's executable in the media file tree.
     */
    public static String getLauncherPath(LauncherConfig launcherConfig, MediaSetCompiler compiler) {
        return launcherConfig.getExecutablePath(true, compiler, true, false);
    }

    public static String resolveLauncherPath(LauncherConfig launcherConfig, MediaSetCompiler compiler) {
        return getLauncherPath(launcherConfig, compiler);
    }

    /**
     * The executable path relative to the installation directory, with the macOS name workaround.
     */
    public static String getExecutablePath(LauncherConfig launcherConfig, MediaSetCompiler compiler) {
        return launcherConfig.getExecutablePath(true, compiler, false, true);
    }

    public static String resolvePath(LauncherConfig launcherConfig, MediaSetCompiler compiler) {
        return compiler == null ? launcherConfig.getExecutablePath(true) : getExecutablePath(launcherConfig, compiler);
    }

    /**
     * The folder of the tree that holds the launcher's file set.
     */
    public static BundleEntry getBaseEntry(LauncherConfig launcherConfig, MediaSetCompiler compiler, BundleEntry root) {
        String prefix = getPathPrefix(launcherConfig, compiler);
        return prefix.isEmpty() ? root : root.getOrCreateChild(prefix);
    }

    /**
     * Passes the files a launcher reads from the ".install4j" folder of the installation to
     * fileConsumer, with the names it looks for there: the image of its splash screen.
     */
    public static void resolveLauncherPaths(LauncherConfig launcherConfig, boolean macos, BiConsumer<String, File> fileConsumer) {
        SplashScreen2 splashScreen = launcherConfig.getSettings().getSplashScreen();
        if (splashScreen.isShow()) {
            File imageFile = PathUtils.resolveFile(splashScreen.getBitmapFilePath(true), splashScreen.getRoot());
            if (imageFile.isFile()) {
                fileConsumer.accept(splashScreen.getImageName(), imageFile);
            }
        }
    }

    /**
     * Relative paths of a launcher made for an installer application resolve against the folder
     * of the project file.
     */
    public static void applyPaths(ProjectConfig projectConfig, Project launcherProject) {
        File projectFile = projectConfig.getConfigFile();
        if (projectFile != null) {
            launcherProject.setBaseDirectory(projectFile.getAbsoluteFile().getParent());
        }
    }
}
