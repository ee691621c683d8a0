package com.install4j.compiler.unix;

import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.io.StreamUtil;
import com.melmedor.core.NameCheckException;
import com.melmedor.launcher.ExecutableConfig;
import com.melmedor.launcher.ExecutableInfo;
import com.melmedor.launcher.ExecutableOptions;
import com.install4j.api.context.OverwriteMode;
import com.install4j.api.context.UninstallMode;
import com.install4j.compiler.InstallerMediaCompiler;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.build.FileTreeEntry;
import com.install4j.compiler.build.IconFileLocator;
import com.install4j.compiler.build.MediaFileCollector;
import com.install4j.compiler.build.ScriptWriter;
import com.install4j.compiler.build.VmOptionsWriter;
import com.install4j.compiler.macos.MacBundleBuilder;
import com.install4j.compiler.platform.PlatformConfigurer;
import com.install4j.compiler.platform.UnixLauncherFileConfigurer;
import com.install4j.compiler.shell.ShellLauncherWriter;
import com.install4j.config.Release;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.files.FileEntryConfig;
import com.install4j.config.check.ConfigEntryChecker;
import com.install4j.config.check.ConfigFilter;
import com.install4j.config.installer.UnixInstallerFile;
import com.install4j.JreInfo;
import com.install4j.stream.TarReader;
import com.install4j.stream.tar.TarWriter;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.jetbrains.annotations.NotNull;

public class UnixInstallerCompiler extends InstallerMediaCompiler {

    private static final String PLATFORM = "unix";

    public UnixInstallerCompiler(UnixInstallerFile config, CompilerContext context) {
        super(config, context);
    }

    @Override
    protected PlatformConfigurer createScriptBuilder() throws NameCheckException {
        return new UnixLauncherFileConfigurer(this);
    }

    @Override
    protected String getInstallerFileName() {
        return this.getBaseName() + getContext().getVariable("unixInstallerExtension", "");
    }

    @Override
    protected void generateLauncher(ConfigEntryChecker entryChecker, ProgressCalculator progress, List<String> scripts, Map<String, String> companionCaptions) throws NameCheckException, InterruptedException {
        try {
            getLogger().info("Generating launcher script file");
            String scriptFileName = ScriptWriter.generateName(entryChecker, this);
            File tempHeaderFile = new ShellLauncherWriter(entryChecker.getLauncherConfig(), this).generate(getTempDir());
            FileTreeEntry scriptDirectory = getFileTree().addDirectory("");
            ScriptWriter.writeScripts(entryChecker, false, (scriptName, f) -> {
                FileTreeEntry en = scriptDirectory.putEntry(scriptName, f);
                en.setData(new FileEntryConfig(getContext().getProject(), OverwriteMode.ALWAYS, UninstallMode.ALWAYS));
            });
            ExecutableInfo exeInfo = entryChecker.getExecutable().getInfo();
            final File iconFile = IconFileLocator.locate(entryChecker);
            if (iconFile != null && entryChecker.getExecutable().getInfo().isIconEnabled()) {
                FileTreeEntry iconEntry = scriptDirectory.putEntry(exeInfo.getIconFileName(true) + ".png", iconFile);
                iconEntry.setData(new FileEntryConfig(getContext().getProject(), OverwriteMode.ALWAYS, UninstallMode.ALWAYS));
            }

            getFileTree().addPath(scriptFileName, tempHeaderFile, null, true);

            String vmoptionsName = scriptFileName + ".vmoptions";
            VmOptionsWriter vmOptionsWriter = new VmOptionsWriter(this);
            if (vmOptionsWriter.write(getFileTree(), entryChecker, vmoptionsName, false)) {
                scripts.add(vmoptionsName);
            }
        } catch (IOException e) {
            throw new NameCheckException("Error creating script: " + e.getMessage(), e);
        }
    }

    @Override
    public String getPlatformName() {
        return PLATFORM;
    }

    @Override
    protected File addJreBundle(ProgressCalculator progressCalculator, FileTreeEntry bundleDir, Set<String> folders) throws InterruptedException, IOException, NameCheckException {

        ProgressCalculator launcherProgress = new ProgressCalculator(0, 0.3f, progressCalculator);
        ProgressCalculator buildArchiveProgress = new ProgressCalculator(0.3f, 1, progressCalculator);

        final List<FileTreeEntry> isolatedFolders = new ArrayList<>();
        long isolatedSize = 0;
        for (FileTreeEntry child : bundleDir.getChildren()) {
            if (folders.contains(child.getName())) {
                isolatedSize += child.getSize();
                isolatedFolders.add(child);
            }
        }
        final byte[] header = buildHeader(isolatedFolders);

        final ConfigEntryChecker configEntryChecker = createInstallerEntryChecker();

        mediaFiles.prepare(configEntryChecker);
        final File archiveFile = File.createTempFile("", "", getTempDir());
        writeTarball(archiveFile, bundleDir, folders, launcherProgress, configEntryChecker);
        long size = isolatedSize + archiveFile.length();

        List<File> files = new ArrayList<>(collectFiles(isolatedFolders));
        files.add(archiveFile);

        final ShellLauncherWriter headerBuilder = new ShellLauncherWriter(configEntryChecker.getLauncherConfig(), this);
        headerBuilder.setArchiveOffset(archiveFile.length());
        headerBuilder.setDataLength(size + header.length);
        final File scriptFile = headerBuilder.generate(getTempDir());
        final File unixInstallerExe = new File(getTempDir(), getInstallerFileName());
        writePayload(unixInstallerExe, scriptFile, header, files, getContext().createProgress(size, getLogger(), buildArchiveProgress));
        scriptFile.delete();
        archiveFile.delete();
        return unixInstallerExe;
    }

    @Override
    protected TarReader.NameMapper wrapMacosArchive(final JreInfo p) throws NameCheckException {
        return MacBundleBuilder.withJreHomePrefix(super.wrapMacosArchive(p), p);
    }

    private static List<File> collectFiles(List<FileTreeEntry> isolatedFolders) {
        List<File> isolatedFiles = new ArrayList<>();
        for (FileTreeEntry isolatedFolder : isolatedFolders) {
            isolatedFiles.add(isolatedFolder.getFile());
        }
        return isolatedFiles;
    }

    private byte[] buildHeader(List<FileTreeEntry> isolatedFolders) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(-387705899);
        dos.writeInt(isolatedFolders.size());
        for (FileTreeEntry isolatedFolder : isolatedFolders) {
            dos.writeUTF(isolatedFolder.getName());
            dos.writeLong(isolatedFolder.getSize());
        }
        return bos.toByteArray();
    }

    private void writePayload(File targetFile, File headerFile, byte[] headerBytes, List<File> files, CompilerContext.Progress progress) throws IOException, InterruptedException {
        try (final DigestOutputStream dos = new DigestOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)), digest)) {
            dos.on(getContext().isPrimaryDigestEnabled());
            OutputStream cos = dos;
            if (getContext().isSecondaryDigestEnabled()) {
                cos = new DigestOutputStream(cos, secondaryDigest);
            }
            try (InputStream in = new FileInputStream(headerFile)) {
                StreamUtil.copy(in, cos);
            }
            cos.write(headerBytes);

            for (File file : files) {
                try (final InputStream in = new FileInputStream(file)) {
                    StreamUtil.copy(in, cos, progress);
                }
            }
        }
    }

    private void writeTarball(File archiveFile, FileTreeEntry bundleDir, Set<String> folders, ProgressCalculator progress,
                              ConfigEntryChecker configEntryChecker) throws IOException, InterruptedException, NameCheckException {

        try (final TarArchiveOutputStream tarOut = new TarArchiveOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(archiveFile, true))))) {
            tarOut.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
            long totalSize = computeTotalSize(folders, bundleDir);
            addTarEntries(folders, tarOut, getContext().createProgress(totalSize, getLogger(), progress), bundleDir, "");
            File installerFile = getInstallerFile();
            if (shouldUseArchiveCopy(false)) {
                File packedInstallerFile = getContext().getPacker().pack(getInstallerFile(),
                        new File(installerFile.getAbsolutePath() + ".pack"), getLogger());
                if (packedInstallerFile != null) {
                    installerFile = packedInstallerFile;
                }
            }
            addFileEntry(tarOut, installerFile);

            File verifyFile = getUninstallerBuilder().buildFile(configEntryChecker);
            if (verifyFile != null) {
                addFileEntry(tarOut, verifyFile);
            }
        }
    }

    private void addFileEntry(TarArchiveOutputStream tarOut, File file) throws IOException {
        try (final FileInputStream in = new FileInputStream(file)) {
            final TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(file);
            tarArchiveEntry.setName(file.getName());
            TarWriter.applyDefaults(tarArchiveEntry);
            tarOut.putArchiveEntry(tarArchiveEntry);
            StreamUtil.copy(in, tarOut);
            tarOut.closeArchiveEntry();
        }
    }

    private void addTarEntries(Set<String> folders, TarArchiveOutputStream tarOut, CompilerContext.Progress progress, FileTreeEntry dir, String path) throws IOException, InterruptedException {
        for (FileTreeEntry file : dir.getChildren()) {
            if (folders.contains(file.getName())) {
                continue;
            }

            if (file.isDirectory()) {
                final TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(getTempDir());
                tarArchiveEntry.setName(path + file.getName());
                TarWriter.applyDefaults(tarArchiveEntry);
                tarOut.putArchiveEntry(tarArchiveEntry);
                tarOut.closeArchiveEntry();
                addTarEntries(Collections.<String>emptySet(), tarOut, progress, file, path + file.getName() + "");
            } else {
                final TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(file.getFile());
                tarArchiveEntry.setName(path + file.getName());
                TarWriter.applyDefaults(tarArchiveEntry);
                tarOut.putArchiveEntry(tarArchiveEntry);
                FileInputStream inFile = new FileInputStream(file.getFile());
                StreamUtil.copy(inFile, tarOut, progress);
                inFile.close();
                tarOut.closeArchiveEntry();
            }
        }
    }

    @Override
    protected boolean shouldUseArchiveCopy(boolean separateFiles) {
        return separateFiles && super.shouldUseArchiveCopy(true);
    }

    private long computeTotalSize(Set<String> folders, FileTreeEntry bundleDir) {
        long totalSize = 0L;
        for (FileTreeEntry file : bundleDir.getChildren()) {
            if (folders.contains(file.getName())) {
                continue;
            }

            if (file.isDirectory()) {
                totalSize += computeTotalSize(Collections.<String>emptySet(), file);
            } else {
                totalSize += file.getSize();
            }
        }
        return totalSize;
    }

    @NotNull
    private ConfigEntryChecker createInstallerEntryChecker() throws IOException, NameCheckException {
        ExecutableConfig c = loadTemplate();
        c.getInfo().configure(getInstallerConfig().getContent().getDefaults(true));
        c.getStartupSettings().setEnabled(false);
        ExecutableOptions lo = c.getOptions();
        setLauncherArguments(lo);

        String arguments = getInstallerInfo().getArguments();
        lo.setArguments(arguments);

        ScriptWriter.configure(getInstallerConfig(), c);

        final ConfigEntryChecker entryChecker = new ConfigEntryChecker(getInstallerConfig(), c);
        entryChecker.setName("installer");

        ConfigFilter filter = entryChecker.getFilter();
        final ConfigFilter cf = createInstallAction();
        filter.add(cf);
        return entryChecker;
    }

    private ConfigFilter createInstallAction() {
        return getInstallerConfig().getApplications()
                .getApplication(BeanMode.INSTALL)
                .createFilter();
    }

    @Override
    protected void prepareMediaFiles(FileTreeEntry bundleDir) {
        if (getContext().getProject().getBuildSettings().getRelease() == Release.REGULAR) {
            for (MacosUtils.Resource resource : MacosUtils.getResources()) {
                File file = resource.getFile();
                bundleDir.putEntry(file.getName(), file);
            }
        }

        if (MacosUtils.isMacos(getContext())) {
            for (File file : MacBundleBuilder.getMacLibraryFiles()) {
                bundleDir.putEntry(file.getName(), file);
            }
        }
    }

    @Override
    protected void createMacosHelper(List<ConfigEntryChecker> entryCheckers) throws IOException, NameCheckException {
        this.mediaFiles = new MediaFileCollector(this, entryCheckers);
    }

    @Override
    @NotNull
    public String getCompilerName() {
        return getInstallerApplication().getSettings().getName(true);
    }
}
