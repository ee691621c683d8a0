package com.install4j.compiler;

import com.welneria.internal.io.CountingInputStream;
import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.ProgressRange;
import com.melmedor.ProgressListener;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.JreSettings;
import com.melmedor.launcher.BuildException;
import com.install4j.JreBundle;
import com.install4j.archive.ArchiveEntryHooks;
import com.install4j.archive.ArchiveWriter;
import com.install4j.archive.content.ContentArchive;
import com.install4j.compiler.build.ComponentResolver;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.FileModeProvider;
import com.install4j.compiler.files.InstallerResourceBuilder;
import com.install4j.compiler.files.InstallerResources;
import com.install4j.config.InstallerType;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.tree.Component2;
import com.install4j.config.installer.DataFileType;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.runtime.beans.applications.InstallerApplication;
import com.install4j.stream.TarReader;
import com.install4j.stream.tar.TarArchiveWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.jooq.lambda.Unchecked;
import org.jooq.lambda.fi.util.function.CheckedConsumer;

/**
 * Base of the media compilers that wrap the installer runtime into one installer file (Windows
 * executable, macOS disk image). The launchers are compiled first, then the installer resources
 * (runtime config, messages, custom code) go into a runtime tree of their own, and the subclass
 * builds the installer file from that tree.
 */
public abstract class InstallerCompiler extends CompilerTask {

    /**
     * The launchers between startLauncher and finishLauncher whose JRE search sequence got the
     * bundled JRE in front.
     */
    private final Set<LauncherConfig> prependedJreEntries = Collections.newSetFromMap(new IdentityHashMap<>());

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
     * is built. By default that is the JRE bundle as jre.tar.gz, which the installer unpacks; a
     * test installer leaves it out.
     */
    protected void addInstallerFiles(BundleEntry runtimeDirBundleEntry) throws IOException {
        JreBundle jreBundle = getJreBundle();
        if (jreBundle != null && getCompilerContext().getOptions().getMode() != BuildMode.TEST_INSTALLER) {
            try {
                runtimeDirBundleEntry.addFile("jre.tar.gz", createInstallerJre(jreBundle));
            } catch (BuildException e) {
                throw new IOException(e.getMessage(), e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException(e.getMessage());
            }
        }
    }

    /**
     * The JRE bundle as the installer ships it. The bundle file itself when the media file neither
     * renames nor processes its entries; otherwise a copy in the temp dir, written once per build,
     * with the entries renamed or dropped by createJreFileFilter, passed through getBaseOptions
     * and handed to getLauncherFilter, and with writeArchive adding its entries at the end.
     */
    private File createInstallerJre(JreBundle jreBundle) throws IOException, InterruptedException, BuildException {
        TarReader.NameMapper nameMapper = createJreFileFilter(jreBundle);
        ArchiveEntryHooks.EntryProcessor entryProcessor = getBaseOptions();
        TarReader.TarEntryHandler entryHandler = getLauncherFilter();
        File bundleFile = jreBundle.getFile();
        if (nameMapper == TarReader.NameMapper.IDENTITY && entryProcessor == null && entryHandler == null) {
            return bundleFile;
        }
        File transformedJre = new File(getTempDir(), bundleFile.getName());
        if (!transformedJre.exists()) {
            getLogger().info("Transforming JRE bundle");
            File tmpDir = new File(getTempDir(), "jre_temp");
            tmpDir.mkdir();
            try (OutputStream out = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(transformedJre)))) {
                TarArchiveWriter archiveWriter = new TarArchiveWriter(out, new ProgressCalculator(0, 1), getCompilerContext(), ProgressListener.SILENT, false);
                archiveWriter.setOptions(entryProcessor);
                TarReader.extractTo(archiveWriter, bundleFile, "", tmpDir, '/', new ProgressCalculator(0, 1), ProgressListener.SILENT, getCompilerContext(),
                        nameMapper, entryHandler, 0600);
                writeArchive(archiveWriter);
                archiveWriter.finish();
            }
        }
        return transformedJre;
    }

    /**
     * What the entries of the JRE bundle are passed through when the installer's copy of the
     * bundle is written, null for nothing.
     */
    protected ArchiveEntryHooks.EntryProcessor getBaseOptions() throws BuildException, IOException {
        return null;
    }

    /**
     * Runs after the entries of the JRE bundle have been written to the installer's copy of the
     * bundle, before that archive is finished, for entries the media file adds itself.
     */
    protected void writeArchive(ArchiveWriter out) throws BuildException, InterruptedException, IOException {
    }

    /**
     * What the files of the installation are passed through when they are written to the data
     * files, null for nothing.
     */
    protected ArchiveEntryHooks.EntryProcessor getArchiveOptions() throws BuildException {
        return null;
    }

    @Override
    protected void addContentFiles(ContentArchive archive, Set<Integer> componentIndices, FileModeProvider extraArchiveOptions) throws IOException, InterruptedException, BuildException {
        ArchiveEntryHooks.EntryProcessor archiveOptions = getArchiveOptions();
        if (archiveOptions != null) {
            archive.setOptions(archiveOptions);
        }
        super.addContentFiles(archive, componentIndices, extraArchiveOptions);
    }

    /**
     * Records the uncompressed size of the JRE bundle at bundlePath in the settings of the
     * installer launcher; the installer checks the free disk space with it before it unpacks the
     * JRE.
     */
    protected final void configureJre(String bundlePath, ExecutableSettings executableSettings) throws IOException {
        File jreBundleFile = new File(bundlePath);
        try (CountingInputStream countingInputStream = new CountingInputStream(new GZIPInputStream(new BufferedInputStream(new FileInputStream(jreBundleFile))));
             TarArchiveInputStream inputStream = new TarArchiveInputStream(countingInputStream)) {
            while (inputStream.getNextEntry() != null) {
                inputStream.transferTo(OutputStream.nullOutputStream());
            }
            executableSettings.setJreUncompressedSize(countingInputStream.getCount());
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new IOException("The JRE bundle " + jreBundleFile + " is damaged and cannot be read.", e);
        }
    }

    /**
     * The VM parameters of an installer launcher: those of the installer application and, without
     * additional languages, the principal language.
     */
    protected final void setDefaultJre(JreSettings jreSettings) {
        StringBuilder vmParameters = new StringBuilder();
        appendVmOptions(getInstallerApplication(), getBaseConfig(), vmParameters, jreSettings.getVersionSpecificOptions());
        String languageId = getLanguageSettings().getId();
        if (getProjectConfig().getApplicationSettings().getLanguageSettings().getAdditionalLanguages().isEmpty() && !languageId.equals("en")) {
            vmParameters.append(" -Dinstall4j.defaultLanguage=").append(languageId);
        }
        jreSettings.setVmParameters(vmParameters.toString().trim());
    }

    /**
     * Whether the installer creates a launcher of its own (the uninstaller) that the user
     * selected: only regular installers do, and not when the media file excludes it.
     */
    protected boolean shouldCreate(boolean userSelected) {
        return userSelected && getProjectConfig().getInstallerGuiConfig().getInstallerType() == InstallerType.REGULAR
                && !getBaseConfig().getExcludedBeans().contains(BeanMode.UNINSTALL.getKey());
    }

    /**
     * Runs consumer for the launchers the installer adds to the installation itself: the
     * uninstaller, if shouldCreate agrees for its application. Checked exceptions of the consumer
     * are passed on as they are.
     */
    protected final void forEachLauncher(CheckedConsumer<LauncherConfig> consumer) throws BuildException, InterruptedException, IOException {
        ApplicationConfig uninstallerApplication = getProjectConfig().getInstallerGuiConfig().findApplicationByType(BeanMode.UNINSTALL);
        if (uninstallerApplication != null && shouldCreate(uninstallerApplication.isEnabled())) {
            LauncherConfig uninstallerConfig = getUninstallerConfig();
            uninstallerConfig.setGenerated(true);
            Unchecked.consumer(consumer, Unchecked.RETHROW_ALL).accept(uninstallerConfig);
        }
    }

    /**
     * Prepares a launcher that the installer compiles outside of compileLaunchers: its JRE
     * settings are checked, the bundled JRE goes in front of its JRE search sequence and it is
     * listed with the compiled launchers. finishLauncher must follow.
     */
    protected final void startLauncher(LauncherConfig launcherConfig) throws BuildException, IOException {
        getLogger().info("Compiling launcher '" + launcherConfig.getConfiguredName(true) + "'");
        launcherConfig.getSettings().getJreSettings().validate();
        if (prependJreBinaryEntry(launcherConfig)) {
            prependedJreEntries.add(launcherConfig);
        }
        getLauncherConfigs().add(launcherConfig);
        onLauncherCompiling(launcherConfig);
    }

    /**
     * Completes a launcher started with startLauncher: its installer file is embedded and its JRE
     * search sequence is restored.
     */
    protected final void finishLauncher(LauncherConfig launcherConfig) throws BuildException, IOException {
        embedInstallerFile(launcherConfig);
        removeJreEntry(launcherConfig, prependedJreEntries.remove(launcherConfig));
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
        return (InstallerApplication) getProjectConfig().getInstallerGuiConfig().findApplicationByType(BeanMode.INSTALL).getOrInstantiateBean();
    }

    public LauncherConfig getUninstallerConfig() throws IOException {
        return createLauncherConfig(getProjectConfig().getInstallerGuiConfig().findApplicationByType(BeanMode.UNINSTALL));
    }

    /**
     * A test-installer build leaves the launchers and the JRE as they are and only renews the
     * installer resources. The data files of the installation components are compiled in the
     * returned result, then the installer file is built from the runtime tree; forbiddenFileNames
     * are the data file names other media files of the build already use.
     */
    @Override
    public BuildResult createInstaller(File destinationDir, Set<String> forbiddenFileNames, ProgressRange progressRange) throws BuildException, InterruptedException, IOException {
        boolean testInstaller = getCompilerContext().getOptions().getMode() == BuildMode.TEST_INSTALLER;
        List<String> launcherFiles = new ArrayList<>();
        Map<String, String> launcherPaths = new HashMap<>();
        prepareJre(false);
        if (!testInstaller) {
            compileLaunchers(new ProgressRange(0, 0.05f, progressRange), launcherFiles, launcherPaths);
        }
        shrinkRuntime();
        chooseDataFileName(forbiddenFileNames, true);
        BundleEntry runtimeDir = getRuntimeRoot();
        getLogger().info("Creating installer:");
        getLogger().indent("  ");
        try {
            new InstallerResourceBuilder(false, false, getBitness(), this, createInstallerBuilder())
                    .writeContents(runtimeDir, getFileMap(), getLauncherConfigs(), getCompiledApplications(), null);
            addInstallerFiles(runtimeDir);
            if (!testInstaller) {
                buildContentIndex(launcherFiles, launcherPaths);
            }
        } finally {
            getLogger().unindent();
        }
        // Compressing the data files takes most of the time when it is on.
        float contentEnd = isCompressionEnabled() ? 0.9f : 0.5f;
        ProgressRange contentProgress = new ProgressRange(0.05f, contentEnd, progressRange);
        ProgressRange installerProgress = new ProgressRange(contentEnd, 1, progressRange);
        return () -> {
            Set<String> contentFileNames = new HashSet<>();
            if (!testInstaller) {
                getLogger().info("Compressing files");
                writeContentFiles(contentProgress, runtimeDir, contentFileNames);
            }
            return buildInstallerFile(installerProgress, runtimeDir, contentFileNames);
        };
    }

    /**
     * Writes one data file per set of installation components. Sets made only of components the
     * media file leaves out are not written; with downloaded data files the sets of downloadable
     * components go beside the media file, all others into the runtime tree. stats.properties
     * lists them for the installer.
     */
    private void writeContentFiles(ProgressRange progressRange, BundleEntry runtimeDir, Set<String> contentFileNames) throws IOException, InterruptedException, BuildException {
        boolean downloadable = getBaseConfig().getDataFileType() == DataFileType.DOWNLOADABLE;
        Properties statsProperties = new Properties();
        long totalSize = contentIndex.getSizeExcluding(getBaseConfig());
        int contentFileIndex = 0;
        float progress = 0;
        for (Set<Integer> componentIds : contentIndex.getComponentSets()) {
            if (!ComponentResolver.isContainedIn(componentIds, getBaseConfig())) {
                BundleEntry contentDir = downloadable && isDownloadableSet(componentIds) ? null : runtimeDir;
                progress = compileContentFile(progressRange, contentDir, contentFileNames, statsProperties, getMediaFileName(), contentFileIndex, totalSize, progress, componentIds);
                contentFileIndex++;
            }
        }
        statsProperties.setProperty("dirName", getDataFileName());
        statsProperties.setProperty("setCount", String.valueOf(contentFileIndex));
        File statsFile = new File(getOutputDir(), "stats.properties");
        try (FileOutputStream out = new FileOutputStream(statsFile)) {
            statsProperties.store(out, "install4j content files");
        }
        runtimeDir.addFile("stats.properties", statsFile);
    }

    /**
     * A set is downloadable if all its components are downloadable and not left out; files outside
     * of all components (0) are never downloaded.
     */
    private boolean isDownloadableSet(Set<Integer> componentIds) {
        List<String> excludedIds = getBaseConfig().getExcludedComponents();
        for (int id : componentIds) {
            if (id == 0) {
                return false;
            }
            for (Component2 component : getProjectConfig().getFileSettings().getIncludedEntries()) {
                if (Integer.parseInt(component.getId()) == id && (!component.isDownloadable() || excludedIds.contains(component.getId()))) {
                    return false;
                }
            }
        }
        return true;
    }
}
