/*
 * Builds a launcher's Windows executable through the ExecutableBuilder base class, which calls the
 * overrides here for the icon and for switches read from the build's compiler variables and
 * properties. The constructor gives the base the launcher settings and whether the compiler
 * context has a modular runtime. That same context, kept as mediaCompiler, answers every switch
 * later.
 */
package com.install4j.compiler.installer;

import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.ExecutableBuilder;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.FileListUtils;
import com.install4j.compiler.installer.icons.IconFileWriter;
import com.install4j.config.associations.LauncherConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Builds the Windows executable of a launcher of a media file, with the launcher options the
 * compiler variables of the build set.
 */
public class WindowsLauncherCompiler extends ExecutableBuilder {
    /**
     * Only the end of the temporary icon's name; getIconFile puts "launcher" and the launcher id
     * in front of it.
     */
    private static final String ICON_FILE_NAME = "app.ico";

    private final LauncherConfig launcher;
    private final MediaSetCompiler compiler;
    private final MediaCompiler mediaCompiler;

    public WindowsLauncherCompiler(LauncherConfig launcher, BuildLogger logger, MediaSetCompiler compiler) {
        super(launcher.getSettings(), compiler.getCompilerContext().isModularRuntime(), logger);
        this.launcher = launcher;
        this.compiler = compiler;
        // Kept because every switch below is read from this context each time it is asked.
        this.mediaCompiler = compiler.getCompilerContext();
    }

    /**
     * Without an ICO file, the icon is made from the icon images of the launcher.
     */
    @Override
    protected File getIconFile() throws IOException, BuildException {
        // An ICO file found by the base class wins; the icon images are only used when there is
        // none.
        File iconFile = super.getIconFile();
        if (iconFile != null) {
            return iconFile;
        }
        List<File> iconImages = FileListUtils.normalizeFiles(launcher.getIconImageFiles(), launcher);
        // With no usable images the launcher gets no icon: null is returned and nothing is
        // written.
        if (!LauncherBuilder.hasIconImages(iconImages, logger)) {
            return null;
        }
        logger.info("Creating application icon");
        // The launcher id keeps the icons of several launchers apart in the shared temp folder,
        // e.g. id 7 gives launcher7_app.ico.
        File result = new File(compiler.getTempDir(), "launcher" + launcher.getId() + "_" + ICON_FILE_NAME);
        IconFileWriter.write(result, iconImages);
        return result;
    }

    @Override
    protected boolean isPreferAppData() {
        return prefersAppData(mediaCompiler);
    }

    @Override
    protected boolean isReducePath() {
        return isReducePath(mediaCompiler);
    }

    @Override
    protected boolean isIgnoreJavaOptionsEnvVar() {
        return mediaCompiler.ignoresJavaOptionsEnvVar(launcher);
    }

    @Override
    protected boolean isDontTestDirectoryLocations() {
        return mediaCompiler.getBooleanVariable("winDontTestDirectoryLocations", false);
    }

    /**
     * Never for the launchers of installer applications and the uninstaller.
     */
    @Override
    protected boolean isRemoveGuardCf() {
        // Generated launchers are excluded before the variable is read at all.
        return !launcher.isGenerated() && mediaCompiler.getBooleanVariable("removeGuardCf", false);
    }

    /**
     * Launchers keep their settings in the application data folder unless winPreferAppData is
     * false.
     */
    public static boolean prefersAppData(CompilerContext context) {
        return context.getBooleanProperty("winPreferAppData", true);
    }

    /**
     * Static so the same property and default can be read from any CompilerContext without
     * building a launcher.
     */
    public static boolean isReducePath(CompilerContext context) {
        return context.getBooleanProperty("winReducePath", false);
    }

    @Override
    protected boolean hasAdditionalFlags() {
        // Extra flags are only requested when the media compiler forces per-monitor DPI;
        // isLegacyManifest below answers the opposite forcing.
        return mediaCompiler.forcesPerMonitorDpi();
    }

    @Override
    protected boolean isLegacyManifest() {
        return mediaCompiler.forcesNoPerMonitorDpi();
    }
}
