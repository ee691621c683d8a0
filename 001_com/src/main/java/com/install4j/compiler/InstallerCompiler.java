package com.install4j.compiler;

import com.welneria.internal.util.ProgressRange;
import com.melmedor.launcher.BuildException;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.InstallerResourceBuilder;
import com.install4j.compiler.files.InstallerResources;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.runtime.beans.applications.InstallerApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Base of the media compilers that wrap the installer runtime into one installer file (Windows
 * executable, macOS disk image). The launchers are compiled first, then the installer resources
 * (runtime config, messages, custom code) go into a runtime tree of their own, and the subclass
 * builds the installer file from that tree.
 */
public abstract class InstallerCompiler extends CompilerTask {

    protected InstallerCompiler(MediaFileSettings baseConfig, CompilerContext mediaCompiler) {
        super(baseConfig, mediaCompiler);
    }

    /**
     * Writes the installer file from the runtime tree; installerLibraries are the runtime paths
     * the installer only needs while it runs.
     */
    protected abstract File buildInstallerFile(ProgressRange progressRange, BundleEntry runtimeDirBundleEntry, Set<String> installerLibraries) throws InterruptedException, IOException, BuildException;

    public abstract String getArchitectureId();

    public abstract boolean isRelocatable();

    public abstract boolean isMultiUser();

    public abstract MediaInstallerConfig getConfigView();

    /**
     * Adds platform files (native libraries, icons) to the runtime tree before the installer file
     * is built.
     */
    protected void addInstallerFiles(BundleEntry runtimeDirBundleEntry) throws IOException {
    }

    public MediaFileSettings getBaseConfig() {
        return (MediaFileSettings) getProject();
    }

    /**
     * The tree of files the installer runtime reads: i4jparams.conf, messages, user.jar, data files.
     */
    protected BundleEntry getRuntimeRoot() {
        if (installerResources == null) {
            installerResources = new InstallerResources(this);
        }
        return installerResources;
    }

    @Override
    public BundleEntry getMediaEntry() {
        return getRuntimeRoot();
    }

    @Override
    protected boolean usesInstallerApplication() {
        return true;
    }

    protected InstallerApplication getInstallerApplication() {
        return (InstallerApplication) getProjectConfig().getServiceSettings().findApplicationByType(BeanMode.INSTALL).getOrInstantiateBean();
    }

    public LauncherConfig getUninstallerConfig() throws IOException {
        return createLauncherConfig(getProjectConfig().getServiceSettings().findApplicationByType(BeanMode.UNINSTALL));
    }

    /**
     * A test-installer build leaves the launchers and the JRE as they are and only renews the
     * installer resources.
     */
    @Override
    public BuildResult createInstaller(File destinationDir, Set<String> installerLibraries, ProgressRange progressRange) throws BuildException, InterruptedException, IOException {
        boolean testInstaller = getCompilerContext().getOptions().getMode() == BuildMode.TEST_INSTALLER;
        if (!testInstaller) {
            compileLaunchers(new ProgressRange(0, 0.05f, progressRange), new ArrayList<>(), new HashMap<>());
        }
        prepareJre(false);
        getLogger().info("Creating installer:");
        getLogger().indent("  ");
        try {
            BundleEntry runtimeDir = getRuntimeRoot();
            new InstallerResourceBuilder(false, false, getBitness(), this, createInstallerBuilder())
                    .writeContents(runtimeDir, getFileMap(), getLauncherConfigs(), getCompiledApplications(), null);
            addInstallerFiles(runtimeDir);
            return BuildResult.of(buildInstallerFile(new ProgressRange(0.05f, 1, progressRange), runtimeDir, installerLibraries));
        } finally {
            getLogger().unindent();
        }
    }
}
