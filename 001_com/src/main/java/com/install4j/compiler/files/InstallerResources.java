package com.install4j.compiler.files;

import com.install4j.compiler.MediaSetCompiler;
import com.install4j.config.associations.LauncherConfig;

import java.io.File;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The runtime folder of an installer media file (parameters, messages, custom code, icons) and
 * the launchers that carry an installer file of their own, which is embedded beside them.
 */
public class InstallerResources extends BundleEntry {
    private final Map<LauncherConfig, File> installerFiles = new IdentityHashMap<>();

    public InstallerResources(MediaSetCompiler compiler) {
        super(null, "", true, compiler.getOutputDir());
    }

    public void setInstallerFile(LauncherConfig launcherConfig, File installerFile) {
        installerFiles.put(launcherConfig, installerFile);
    }

    public boolean isInstallerLauncher(LauncherConfig launcherConfig) {
        return installerFiles.containsKey(launcherConfig);
    }

    public File getInstallerFile(LauncherConfig launcherConfig) {
        return installerFiles.get(launcherConfig);
    }
}
