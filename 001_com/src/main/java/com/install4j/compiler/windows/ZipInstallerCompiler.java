/*
 * Builds Windows media packed as a ZIP archive. The archive writer is a ZipWriter with the entry
 * filter and a signing entry processor. Launchers, Windows libraries, executable types and bitness
 * all come from LauncherBuilder for the configured architecture. Paths use a backslash and class
 * paths use ";", and the format carries neither executable bits nor symlinks. The JRE is added
 * with the processor removed, which is then put back so later entries are processed again.
 */
package com.install4j.compiler.windows;

import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.ProgressRange;
import com.melmedor.config.ExecutableType;
import com.melmedor.launcher.BuildException;
import com.install4j.archive.ByteEncoder;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.compiler.installer.LauncherBuilder;
import com.install4j.compiler.params.ConfigXmlWriter;
import com.install4j.compiler.platform.WindowsSpecificConfigurer;
import com.install4j.compiler.CompilerContext;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.installer.WindowsArchiveFile;
import com.install4j.runtime.beans.applications.ApplicationWithPath;
import com.install4j.runtime.installer.config.Bitness;
import com.install4j.stream.AbstractArchiveStream;
import com.install4j.stream.zip.ZipWriter;
import com.install4j.compiler.AbstractMediaCompiler;
import com.install4j.config.installer.MediaInstallerConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ZipInstallerCompiler extends AbstractMediaCompiler {

    public ZipInstallerCompiler(WindowsArchiveFile config, CompilerContext context) {
        super(config, context, '/');
    }

    @Override
    protected ByteEncoder createArchiveWriter(OutputStream out, ProgressRange progressRange) throws IOException, BuildException {
        final ZipWriter zipWriter = new ZipWriter(out, getEntryFilter(), getContext(), getProgressListener(), new ProgressCalculator(0, 1, progressRange));
        // Every entry written after this point goes through the signing callback until the
        // processor is changed.
        zipWriter.setProcessor(createEntryProcessor());
        return zipWriter;
    }

    @Override
    protected String getBaseName() {
        return getMediaFileName() + ".zip";
    }

    @Override
    protected void compileLauncher(LauncherConfig launcherConfig, ProgressRange progress, List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws BuildException, InterruptedException, IOException {
        LauncherBuilder.buildLauncher(launcherConfig, progress, this, getArchiveConfig(), vmOptionsFileNames);
    }

    @Override
    public String getPlatformSuffix() {
        // Suffix derived from the configured architecture, not a fixed string as on Unix.
        return LauncherBuilder.getWindowsPlatformName(getArchiveConfig().getArchitecture());
    }

    @Override
    public String getInstallerType() {
        return "windows";
    }

    @Override
    protected ConfigXmlWriter createInstallerBuilder() throws BuildException {
        return new WindowsSpecificConfigurer(this);
    }

    @Override
    protected void addLauncherFiles() throws IOException, InterruptedException {
        for (LauncherBuilder.LauncherLibrary outputFile : LauncherBuilder.getWindowsLibraries(getArchiveConfig().getArchitecture())) {
            // Each library is stored at the resolved path of its bare file name; the empty-string
            // concatenation only makes the name a String.
            getArchiveWriter().addEntry(new FileArchiveEntry(resolvePath("" + outputFile.getName()), outputFile.getFile()));
        }
    }

    @Override
    public String mapFileName(String from) {
        // Returns the name unchanged; Windows zip media applies no file-name mapping.
        return from + "";
    }

    @Override
    protected LauncherConfig createLauncherConfig(ApplicationConfig ac) throws IOException {
        // The generic launcher config from the superclass is then adjusted for this application by
        // LauncherBuilder.
        final LauncherConfig configEntryChecker = super.createLauncherConfig(ac);
        LauncherBuilder.configureCustomApplication(getCompilerContext(), ac, configEntryChecker);
        return configEntryChecker;
    }

    @NotNull
    @Override
    protected ExecutableType getLauncherType(ApplicationWithPath p) {
        return LauncherBuilder.getExecutableType(p);
    }

    public WindowsArchiveFile getArchiveConfig() {
        return (WindowsArchiveFile) super.getMediaConfig();
    }

    @Override
    protected Bitness getBitness() {
        return LauncherBuilder.getBitness(getArchiveConfig().getArchitecture());
    }

    @Override
    public String getPathSeparator() {
        return "\\";
    }

    @Override
    public String getClassPathSeparator() {
        return ";";
    }

    @NotNull
    public String getArchitectureId() {
        return getArchiveConfig().getArchitecture().getId();
    }

    @Override
    public boolean supportsExecutableBit() {
        return false;
    }

    @Override
    public boolean supportsSymlinks() {
        return false;
    }

    @Override
    protected String defaultVmOptions() {
        // Adds an option that opens the JDK's sun.awt.windows package to all unnamed modules.
        String jvmOptions = super.defaultVmOptions();
        jvmOptions += " --add-opens java.desktop/sun.awt.windows=ALL-UNNAMED";
        return jvmOptions;
    }

    /**
     * Hook returning a new signing callback on each call; both the writer setup and addJre use it.
     */
    protected AbstractArchiveStream.EntryProcessor createEntryProcessor() throws BuildException {
        return LauncherBuilder.createSigningCallback(this);
    }

    @Override
    protected void addJre(ProgressRange progressCalculator) throws IOException, InterruptedException, BuildException {
        // The JRE files are written without the signing callback, and a fresh callback is set once
        // the JRE is in.
        getArchiveWriter().setProcessor(null);
        super.addJre(progressCalculator);
        getArchiveWriter().setProcessor(createEntryProcessor());
    }

    @Override
    public MediaInstallerConfig getMediaConfig() {
        return getArchiveConfig();
    }

    @Override
    public WindowsArchiveFile getCompilerConfig() {
        return getArchiveConfig();
    }
}
