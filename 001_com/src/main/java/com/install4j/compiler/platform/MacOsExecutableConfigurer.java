/*
 * Configures macOS launchers where each GUI launcher is its own .app bundle and console launchers
 * are plain files. GUI files get mode 755, console launchers gain a companion .command file, and
 * GUI launcher paths point at the binary inside the bundle. The macSpecific element stays empty.
 */
package com.install4j.compiler.platform;

import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.launcher.BuildException;
import com.install4j.api.context.OverwriteMode;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.files.FileEntry;

import java.util.Map;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;

public class MacOsExecutableConfigurer extends MacOsBaseConfigurer {


    public MacOsExecutableConfigurer(MediaSetCompiler compiler) {
        super(compiler);
    }


    @Override
    protected void configureFileEntry(Map<String, BundleEntry.EntryPermissions> nodeData, FileEntry entry, LauncherConfig checker, String launcherFilePath) throws BuildException {
        // Base settings are applied first; the type checks below then adjust the entry already
        // configured.
        super.configureFileEntry(nodeData, entry, checker, launcherFilePath);
        if (checker.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.GUI) {
            entry.setFileMode("755");
        }
        if (checker.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.CONSOLE) {
            // The .command file beside a console launcher is always overwritten, takes the
            // launcher's Unix mode and is marked as shared and as a launcher itself.
            FileEntry terminalEntry = getOrCreateFileEntry(nodeData, launcherFilePath + ".command");
            terminalEntry.setOverwriteMode(OverwriteMode.ALWAYS);
            terminalEntry.setFileMode(checker.getUnixMode());
            terminalEntry.setShared(true);
            terminalEntry.setLauncher(true);
        }
    }

    @Override
    protected String getLauncherPath(LauncherConfig checker) {
        if (checker.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.GUI) {
            // A GUI launcher's path is the bundle's Contents/ path followed by MacOS/ and the
            // bundle binary name.
            return getAppContentsPath(checker) + "MacOS/" + checker.getMacBundleBinary(true);
        } else {
            return checker.getExecutablePath(true, getCompiler(), true, true);
        }
    }

    @NotNull
    private String getAppContentsPath(LauncherConfig checker) {
        ExecutableSettings exeItem = checker.getSettings().getExecutableSettings();
        String name = checker.getExecutableName(true, true);
        String executableSubDirOfBundle = exeItem.getExecutableDirectory(true).trim();
        if (executableSubDirOfBundle.equals(".")) {
            executableSubDirOfBundle = "";
        }
        if (!executableSubDirOfBundle.isEmpty()) {
            executableSubDirOfBundle += "/";
        }
        return ConfigPathResolver.getPathPrefix(checker, getCompiler()) + executableSubDirOfBundle + name + ".app/Contents/";
    }

    @Override
    protected String getPlatformSuffix(LauncherConfig checker) {
        return checker.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.GUI ? ".app" : "";
    }

    @Override
    protected void addBundleElements(Element macSpecificElement) {
    }
}
