package com.install4j.compiler.platform;

import com.melmedor.config.ExecutableInfo;
import com.melmedor.config.ExecutableType;
import com.melmedor.core.NameCheckException;
import com.install4j.api.context.OverwriteMode;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.build.LauncherPaths;
import com.install4j.compiler.build.NodeData;
import com.install4j.config.files.InstallFileEntry;
import com.install4j.config.launcher.ConfigEntryChecker;

import java.util.Map;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Gives each GUI launcher its own ".app" bundle.
 */
public class MacOsExecutableConfigurer extends MacOsBaseConfigurer {


    public MacOsExecutableConfigurer(CompilerTask compiler) {
        super(compiler);
    }


    @Override
    protected void configureExecutable(Map<String, NodeData> nodeData, InstallFileEntry entry, ConfigEntryChecker checker, String launcherFilePath) throws NameCheckException {
        // The base configuration runs first so the mode set below overrides its value.
        super.configureExecutable(nodeData, entry, checker, launcherFilePath);
        if (checker.getLauncherConfig().getExecutableInfo().getExecutableType() == ExecutableType.GUI) {
            // GUI executables always get mode 755 (rwxr-xr-x), whatever mode the launcher has.
            entry.setFileMode("755");
        }
        if (checker.getLauncherConfig().getExecutableInfo().getExecutableType() == ExecutableType.CONSOLE) {
            // Console launchers get an extra file next to the launcher, so "bin/tool" gains
            // "bin/tool.command". It is always overwritten, shared and executable, and uses the
            // launcher's file mode.
            InstallFileEntry terminalEntry = createFileEntry(nodeData, launcherFilePath + ".command");
            terminalEntry.setOverwriteMode(OverwriteMode.ALWAYS);
            terminalEntry.setFileMode(checker.getFileMode());
            terminalEntry.setShared(true);
            terminalEntry.setExecutable(true);
        }
    }

    @Override
    protected String getExecutablePath(ConfigEntryChecker checker) {
        if (checker.getLauncherConfig().getExecutableInfo().getExecutableType() == ExecutableType.GUI) {
            // A GUI executable lives at Contents/MacOS/<executable name> inside its bundle.
            return getAppContentsPath(checker) + "MacOS/" + checker.getExecutableName(true);
        } else {
            return checker.getFilePath(true, getCompiler(), true, true);
        }
    }

    @NotNull
    private String getAppContentsPath(ConfigEntryChecker checker) {
        ExecutableInfo exeItem = checker.getLauncherConfig().getExecutableInfo();
        String name = checker.getBaseName(true, true);
        // A blank or "." directory, even with surrounding spaces, means no subdirectory. A
        // directory "apps" with base name "My" yields "<launcher directory>apps/My.app/Contents/".
        String executableSubDirOfBundle = exeItem.getExecutableDirectory(true).trim();
        if (executableSubDirOfBundle.equals(".")) {
            executableSubDirOfBundle = "";
        }
        if (!executableSubDirOfBundle.isEmpty()) {
            executableSubDirOfBundle += "/";
        }
        return LauncherPaths.getLauncherDirectory(checker, getCompiler()) + executableSubDirOfBundle + name + ".app/Contents/";
    }

    @Override
    protected String getPlatformSuffix(ConfigEntryChecker checker) {
        return checker.getLauncherConfig().getExecutableInfo().getExecutableType() == ExecutableType.GUI ? ".app" : "";
    }

    @Override
    protected void addBundleElements(Element macSpecificElement) {
    }
}
