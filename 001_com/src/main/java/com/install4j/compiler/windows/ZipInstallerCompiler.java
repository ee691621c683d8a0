package com.install4j.compiler.windows;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.core.NameCheckException;
import com.melmedor.launcher.ExecutableApplication;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.compiler.platform.PlatformConfigurer;
import com.install4j.compiler.platform.WindowsSpecificConfigurer;
import com.install4j.compiler.CompilerContext;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.check.ConfigEntryChecker;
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
    protected AbstractArchiveStream createArchiveWriter(OutputStream out, ProgressCalculator progressCalculator) throws IOException, NameCheckException {
        final ZipWriter zipWriter = new ZipWriter(out, getEntryFilter(), getContext(), getLogger(), progressCalculator);
        zipWriter.setProcessor(createEntryProcessor());
        return zipWriter;
    }

    @Override
    public String getInstallerFileName() {
        return getBaseName() + ".zip";
    }

    @Override
    protected void generateLauncher(ConfigEntryChecker entryChecker, ProgressCalculator progress, List<String> scriptsToEmbed, Map<String, String> companionCaptions) throws NameCheckException, InterruptedException, IOException {
        WindowsExeCompiler.compileLauncher(entryChecker, progress, this, getArchiveConfig(), scriptsToEmbed);
    }

    @Override
    public String getPlatformName() {
        return WindowsExeCompiler.getPlatformName(getArchiveConfig().getVariant());
    }

    @Override
    protected PlatformConfigurer createScriptBuilder() throws NameCheckException {
        return new WindowsSpecificConfigurer(this);
    }

    @Override
    protected void writeBundledFiles() throws IOException, InterruptedException {
        for (WindowsExeCompiler.OutputFile outputFile : WindowsExeCompiler.getLibraryFiles(getArchiveConfig().getVariant())) {
            getArchiveWriter().addEntry(new FileArchiveEntry(resolvePath("" + outputFile.getName()), outputFile.getFile()));
        }
    }

    @Override
    public String toZipPath(String from) {
        return from + "";
    }

    @Override
    protected ConfigEntryChecker createConfigFor(ApplicationConfig ac) throws IOException {
        final ConfigEntryChecker configEntryChecker = super.createConfigFor(ac);
        WindowsExeCompiler.configureCustomApplication(getContext(), ac, configEntryChecker);
        return configEntryChecker;
    }

    @NotNull
    @Override
    protected ExecutableApplication getApplicationInfo(ApplicationWithPath p) {
        return WindowsExeCompiler.createApplication(p);
    }

    public WindowsArchiveFile getArchiveConfig() {
        return (WindowsArchiveFile) super.getMediaConfig();
    }

    @Override
    protected Bitness getBitness() {
        return WindowsExeCompiler.getBitness(getArchiveConfig().getVariant());
    }

    @Override
    public String getPathSeparator() {
        return "\\";
    }

    @Override
    public String getPathListSeparator() {
        return ";";
    }

    @NotNull
    @Override
    public String getCompilerName() {
        return getArchiveConfig().getVariant().getName();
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
    protected String getJvmOptions() {
        String jvmOptions = super.getJvmOptions();
        jvmOptions += " --add-opens java.desktop/sun.awt.windows=ALL-UNNAMED";
        return jvmOptions;
    }

    @Override
    protected AbstractArchiveStream.EntryProcessor createEntryProcessor() throws NameCheckException {
        return WindowsExeCompiler.createSignerCallback(this);
    }

    @Override
    protected void writeJre(ProgressCalculator progressCalculator) throws IOException, InterruptedException, NameCheckException {
        getArchiveWriter().setProcessor(null);
        super.writeJre(progressCalculator);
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
