/*
 * Compiles an installer-type media file: launchers, the uninstaller, runtime files, an optional
 * JRE bundle and a Pack200-packed user.jar are collected into the in-memory mediaFiles tree, which
 * the subclass turns into the installer in buildInstallerFile. compile does this preparation at
 * once and returns a FileTask that later writes the content sets, builds the file and creates a
 * debug installer. In test-installer mode, launcher compilation, JRE bundling and that later
 * writing are skipped, and the task only returns the media file name. compile loads messages
 * first, and createUninstallerLauncher depends on them. Progress is split by fixed fractions, with
 * a larger share for content sets when LZMA is on.
 */
package com.install4j.compiler;

import com.welneria.internal.io.CountingInputStream;
import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.StringUtil2;
import com.melmedor.ProgressListener;
import com.melmedor.config.ExecutableConfig;
import com.melmedor.config.LaunchOptions;
import com.install4j.config.associations.LauncherConfig;
import com.melmedor.core.NameCheckException;
import com.install4j.BundledJre;
import com.install4j.compiler.build.ComponentResolver;
import com.install4j.compiler.build.ContentWriter;
import com.install4j.compiler.build.DebugInstaller;
import com.install4j.compiler.build.FileTreeEntry;
import com.install4j.config.InstallerMode;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.tree.Component2;
import com.install4j.config.launchers.ConfigEntryChecker;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.platform.MediaLocation;
import com.install4j.stream.AbstractArchiveStream;
import com.install4j.stream.TarReader;
import com.install4j.stream.transform.ArchiveTransformer;
import com.install4j.runtime.installer.frontend.Messages;
import com.install4j.runtime.util.VersionCheck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.jdom2.JDOMException;
import org.jooq.lambda.Unchecked;
import org.jooq.lambda.fi.util.function.CheckedConsumer;

public abstract class InstallerMediaCompiler extends CompilerTask {

    protected final static String INSTALLER_CLASS_NAME = "com.install4j.runtime.installer.Installer";
    /**
     * Uninstaller icon resources in several sizes, passed to createApplicationLauncher.
     */
    private static final String[] UNINSTALLER_ICONS = {"uninstall_16.png", "uninstall_32.png", "uninstall_48.png", "uninstall_128.png", "uninstall_256.png"};

    protected static final String TEMPLATE_FILE = "winins_template.melmedor";
    private static final String MAC_ICON_FILE = "uninstall.icns";
    private static final String WINDOWS_ICON_FILE = "uninstall.ico";
    /**
     * Loaded at the start of compile and null before then; createUninstallerLauncher reads the
     * menu entry text from it.
     */
    private ResourceBundle messages;
    /**
     * The root returned by getRootEntry, so ContentWriter, the runtime-file writers and
     * writeContentSets all add into this tree.
     */
    private FileTreeEntry mediaFiles = FileTreeEntry.createRoot(this);

    /**
     * Set after the first Pack200 warning so that later isPack200Enabled calls stay silent.
     */
    private volatile boolean pack200Warned;

    protected InstallerMediaCompiler(MediaFileSettings installerConfig, CompilerContext compilerContext) {
        super(installerConfig, compilerContext);
    }

    /**
     * Reads the gzip tar to its end and marks the bundle as packed if any entry name ends in
     * .jar.pack. The count stored is of bytes read after decompression, because the counting
     * stream wraps the GZIP stream. A missing file is rethrown unchanged, while any other read
     * error becomes a damaged-bundle IOException.
     */
    protected static void readJreBundleInfo(File jreBundleFile, ExecutableConfig launcherConfig) throws IOException {
        try {
            boolean pack200 = false;
            CountingInputStream countingInputStream = new CountingInputStream(new GZIPInputStream(new BufferedInputStream(new FileInputStream(jreBundleFile))));
            TarArchiveInputStream inputStream = new TarArchiveInputStream(countingInputStream);
            try {
                TarArchiveEntry entry;
                while ((entry = inputStream.getNextEntry()) != null) {
                    String name = entry.getName();
                    if (name.endsWith(".jar.pack")) {
                        pack200 = true;
                    }
                }
            } finally {
                inputStream.close();
            }
            launcherConfig.setBundledJreSize((int)countingInputStream.getCount());
            launcherConfig.setJreBundlePacked(pack200);
        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (IOException e) {
            throw new IOException("The JRE bundle " + jreBundleFile + " is damaged and cannot be read.", e);
        }
    }

    /**
     * contentSetNames is the set of directory names returned by writeContentSets.
     */
    protected abstract File buildInstallerFile(final ProgressCalculator progressHelper, FileTreeEntry mediaFiles, Set<String> contentSetNames) throws InterruptedException, IOException, NameCheckException;

    private void addJreBundle() throws IOException, InterruptedException, NameCheckException {
        BundledJre bundledJre = getBundledJre();
        if (bundledJre != null) {
            checkBundledJre(bundledJre);

            checkJreBundleFile(bundledJre.getBundleFile());
            // Stored in the media tree as jre.tar.gz, holding either the original bundle or the
            // transformed one.
            mediaFiles.putEntry("jre.tar.gz", getTransformedJre(bundledJre));
        }
    }

    /**
     * Returns the original bundle when there is no name mapping and no compression processor.
     * Otherwise it re-extracts the bundle into a new gzip tar in the temp dir with the same file
     * name; an existing file of that name is reused as is.
     */
    protected File getTransformedJre(BundledJre bundledJre) throws NameCheckException, IOException, InterruptedException {
        TarReader.NameMapper nameMapper = getJreNameMapper(bundledJre);

        AbstractArchiveStream.EntryProcessor compressionType = getCompressionType();
        File jreBundle = bundledJre.getBundleFile();
        if (nameMapper == TarReader.NameMapper.NONE && compressionType == null) {
            return jreBundle;
        }

        getProgressListener().info("Transforming JRE bundle");
        File baseDir = new File(getTempDir(), "jre_temp");
        baseDir.mkdir();
        File transformedJre = new File(getTempDir(), jreBundle.getName());
        if (!transformedJre.exists()) {
            try (GZIPOutputStream out = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(transformedJre)))) {
                ArchiveTransformer archiveTransformer = new ArchiveTransformer(out, new ProgressCalculator(0,1), getBuild(), ProgressListener.SILENT, true);
                archiveTransformer.setProcessor(compressionType);
                // Extracts with an empty path prefix, '/' as separator, silent progress and 0600
                // permissions.
                TarReader.extractTo(archiveTransformer, jreBundle, "", baseDir, '/', new ProgressCalculator(0, 1), ProgressListener.SILENT, getBuild(), nameMapper, getJreFilter(), 0600);
                // Subclass hook that can add to the transformed archive before it is finished.
                prepareArchive(archiveTransformer);
                archiveTransformer.finish();
            }
        }
        return transformedJre;
    }

    protected void prepareArchive(AbstractArchiveStream archiveTransformer) throws NameCheckException, InterruptedException, IOException {}

    protected AbstractArchiveStream.EntryProcessor getCompressionType() throws NameCheckException, IOException {
        return null;
    }

    protected boolean isTestInstallerBuild() {
        return getBuild().getBuildOptions().getBuildMode() == BuildMode.TEST_INSTALLER;
    }

    @Override
    public FileTask compile(File tmpdir, Set<String> variationsSet, ProgressCalculator progressHelper) throws NameCheckException, InterruptedException, IOException {
        messages = getLocalization().getMessages();

        final List<String> environmentVariables = new ArrayList<>();
        final Map<String, String> arguments = new HashMap<>();

        final ProgressListener progressListener = getProgressListener();
        // Test builds reuse existing launchers and skip compiling them, so the first 5% of
        // progress stays unused.
        boolean testBuild = isTestInstallerBuild();
        if (testBuild) {
            progressListener.info("Updating installer: ");
        } else {
            compileLaunchers(new ProgressCalculator(0, 0.05f, progressHelper), environmentVariables, arguments);
            progressListener.info("Creating media file: ");
        }
        progressListener.indent("  ");
        try {
            // Installer content, including any uninstaller, gets the 5% to 15% range and fills the
            // environment and argument collections that prepareLaunchers uses next.
            writeInstallerContent(new ProgressCalculator(0.05f, 0.15f, progressHelper), environmentVariables, arguments);

            prepareLaunchers(environmentVariables, arguments);

            if (!testBuild) {
                addJreBundle();
            }

            writeRuntimeFiles();

            // user.jar is swapped for user.jar.pack only when packing returned a file; otherwise
            // the plain jar stays in the tree.
            if (shouldUseArchiveCopy(false)) {
                FileTreeEntry userJar = getRootEntry().getChild("user.jar");
                File packedUserJar = getBuild().getPack200Helper().pack(userJar.getFile(), File.createTempFile("user", ".pack", getTempDir()), getProgressListener());
                if (packedUserJar != null) {
                    userJar.remove();
                    this.getRootEntry().putEntry("user.jar.pack", packedUserJar);
                }
            }

            final ProgressCalculator contentProgress;
            final ProgressCalculator archiveProgress;
            // With LZMA, content sets get 10% to 90% and the archive the remaining 10%; without it
            // the split is 10% to 50% and 50% to 100%.
            if (isLzmaEnabled()) {
                // LZMA takes the most time, so assign progress accordingly
                contentProgress = new ProgressCalculator(0.1f, 0.9f, progressHelper);
                archiveProgress = new ProgressCalculator(0.9f, 1f, progressHelper);
            } else {
                contentProgress = new ProgressCalculator(0.1f, 0.5f, progressHelper);
                archiveProgress = new ProgressCalculator(0.5f, 1f, progressHelper);
            }

            processVariations(variationsSet, hasExternalComponents());

            // Deferred work that captures testBuild and both progress ranges; a test build only
            // returns a File built from the media file name.
            return () -> {
                File outputFile;
                if (testBuild) {
                    outputFile = new File(getMediaFileName());
                } else {
                    progressListener.info("Compressing files");
                    Set<String> writtenDirectories = writeContentSets(contentProgress);
                    outputFile = buildInstallerFile(archiveProgress, mediaFiles, writtenDirectories);

                    List<String> jvmArguments = new ArrayList<>();
                    addJvmArguments(jvmArguments);

                    // Extra JVM arguments from the subclass are joined with single spaces for the
                    // debug installer.
                    DebugInstaller.createDebugInstaller(tmpdir, this, outputFile.getName(), mediaInfo, mediaFiles, StringUtil2.join(jvmArguments, " "));
                }
                return outputFile;
            };

        } finally {
            progressListener.unindent();
        }
    }

    @Override
    protected boolean isArchiveMedia() {
        return false;
    }

    /**
     * True if some content set that isContainedIn does not accept would be written outside the
     * installer, either because the media location is EXTERNAL or because it is DOWNLOADABLE and
     * the set is downloadable; writeContentSets uses the same condition.
     */
    private boolean hasExternalComponents() {
        MediaLocation mediaLocation = getInstallerConfig().getMediaLocation();
        for (Set<Integer> setIds : contentSetIndex.getSets()) {
            if (!ComponentResolver.isContainedIn(setIds, getInstallerConfig())  && (mediaLocation == MediaLocation.EXTERNAL || mediaLocation == MediaLocation.DOWNLOADABLE && isDownloadableSet(setIds))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook for subclasses; the default adds no JVM arguments.
     */
    protected void addJvmArguments(List<String> jvmArguments) {
    }

    /**
     * Writes every content set for which isContainedIn is false, into mediaFiles, or with a null
     * directory when the set goes outside the installer. It then stores the set count and
     * directory name as stats.properties in the tree and returns the directory names collected by
     * writeContentSet.
     */
    private Set<String> writeContentSets(ProgressCalculator progressHelper) throws IOException, InterruptedException, NameCheckException {
        Set<String> writtenDirectories = new HashSet<>();
        MediaLocation mediaLocation = getInstallerConfig().getMediaLocation();

        if (isLzmaEnabled()) {
            getProgressListener().info("Applying LZMA compression");
        }

        Properties statsProperties = new Properties();

        String dirName = getDataDirName();

        int setIx = 0;

        long totalSize = contentSetIndex.getTotalSize(getInstallerConfig());
        float read = 0;

        for (Set<Integer> setIds : contentSetIndex.getSets()) {
            if (!ComponentResolver.isContainedIn(setIds, getInstallerConfig())) {
                FileTreeEntry contentDir = mediaFiles;

                if (mediaLocation == MediaLocation.EXTERNAL || mediaLocation == MediaLocation.DOWNLOADABLE && isDownloadableSet(setIds)) {
                    contentDir = null;
                }
                // read carries cumulative progress across sets, and setIx counts only the sets
                // written.
                read = writeContentSet(progressHelper, contentDir, writtenDirectories, statsProperties, dirName, setIx, totalSize, read, setIds);
                setIx++;
            }
        }

        statsProperties.setProperty("dirName", getMediaDirName());
        statsProperties.setProperty("setCount", String.valueOf(setIx));
        File propFile = File.createTempFile("stats", ".prop", getTempDir());
        FileOutputStream os = new FileOutputStream(propFile);
        try {
            statsProperties.store(os, "install4j content files");
        } finally {
            os.close();
        }
        mediaFiles.putEntry("stats.properties", propFile);

        return writtenDirectories;
    }

    /**
     * Returns false as soon as it meets id 0, or an id matching an included component that is not
     * downloadable or is excluded; ids that match no component do not change the result. For
     * example {0} gives false, {3} with component 3 downloadable and not excluded gives true, and
     * an empty set gives true. Each component id is parsed with Integer.parseInt.
     */
    private boolean isDownloadableSet(Set<Integer> setIds) {
        for (int id : setIds) {
            if (id == 0) {
                return false;
            } else {
                List<String> excludedIds = getInstallerConfig().getExcludedComponentIds();
                List<Component2> availableComponents = getBuild().getProject().getFileSettings().getIncludedEntries();
                for (Component2 componentConfig : availableComponents) {
                    if (Integer.parseInt(componentConfig.getId()) == id) {
                        if (!componentConfig.isDownloadable() || excludedIds.contains(componentConfig.getId())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public FileTreeEntry getRootEntry() {
        return mediaFiles;
    }

    private void writeInstallerContent(ProgressCalculator progressHelper, List<String> environmentVariables, Map<String, String> arguments) throws IOException, InterruptedException, NameCheckException {

        FileTreeEntry contentDir = getRootEntry();

        prepareMediaFiles(contentDir);

        // True for test builds, which therefore never add the uninstaller; otherwise the
        // uninstaller needs REGULAR installer mode, an enabled uninstall application, and no
        // disabled "uninstaller" feature.
        boolean hasUninstaller = isTestInstallerBuild();
        if (!hasUninstaller && getBuild().getProject().getApplications().getInstallerMode() == InstallerMode.REGULAR && getProject().getApplications().getApplication(BeanMode.UNINSTALL).isEnabled() && !getInstallerConfig().getDisabledFeatures().contains("uninstaller")) {
            addUninstaller(progressHelper, environmentVariables, arguments);
        }

        new ContentWriter(false, shouldUseArchiveCopy(true), getRuntimeOptions(), this, getVariables()).write(contentDir, getFileSets(), getLaunchers(), getCustomResources(), null);
    }

    protected boolean shouldUseArchiveCopy(boolean allowLazyWriteDirClean) {
        BuildOptions buildOptions = getBuild().getBuildOptions();
        // Requires a non-test build, Pack200 enabled, neither quick nor debug build, and no copy
        // system property.
        return !isTestInstallerBuild() && isPack200Enabled() && !buildOptions.isQuickBuild() && !buildOptions.isDebugBuild() && System.getProperty("install4j.copy") == null;
    }


    @Override
    public boolean isPack200Enabled() {
        // When the project enables Pack200, a reason to refuse is set if the max Java version is
        // empty or passes checkCompatible against "14" and either no JRE is bundled or the bundled
        // version also passes. If there is no such reason, the helper's unavailable reason is
        // used. Any reason is warned about once and disables Pack200.
        if (!getBuild().getProject().getGeneralSettings().isPack200Enabled()) {
            return false;
        }
        String reason = null;

        String maxJavaVersion = getProject().getGeneralSettings().getMaxJavaVersion();
        if (maxJavaVersion.trim().isEmpty() || VersionCheck.checkCompatible("14", maxJavaVersion)) {
            BundledJre bundledJre = getBundledJre();
            if (bundledJre == null) {
                if (maxJavaVersion.trim().isEmpty()) {
                    reason = "Pack200 can only be used with a maximum Java version of 13 or below";
                } else {
                    reason = "Cannot use Pack200 because the maximum Java version is larger than 13";
                }
            } else if (VersionCheck.checkCompatible("14", bundledJre.getJavaVersion())) {
                reason = "Cannot use Pack200 because the bundled Java version is larger than 13";
            }
        }

        if (reason == null) {
            reason = getBuild().getPack200Helper().getUnavailableReason();
        }

        if (reason != null) {
            if (!pack200Warned) {
                pack200Warned = true;
                getProgressListener().warning(reason, "pack200NotUsed");
            }
            return false;
        }

        return true;
    }

    /**
     * Registers the generated uninstaller among the launchers and runs prepare, compile and finish
     * on it, in that order.
     */
    protected void addUninstaller(ProgressCalculator progressHelper, List<String> environmentVariables, Map<String, String> arguments) throws NameCheckException, InterruptedException, IOException {
        withUninstaller(c -> {
            getLaunchers().add(c);
            prepareLauncher(c);
            compileLauncher(c, progressHelper, environmentVariables, arguments);
            finishLauncher(c);
        });
    }

    /**
     * Does nothing if no uninstaller launcher is created. Otherwise it marks the launcher as
     * generated and turns lazy writing on around the consumer, restoring it in finally;
     * RETHROW_ALL lets the consumer's checked exceptions pass through.
     */
    protected final void withUninstaller(CheckedConsumer<ConfigEntryChecker> consumer) throws IOException, NameCheckException, InterruptedException {
        ConfigEntryChecker uninstallChecker = createUninstallerLauncher();
        if (uninstallChecker != null) {
            uninstallChecker.setGenerated(true);
            boolean useLazyWriting = enableLazyWriting(uninstallChecker);
            try {
                Unchecked.consumer(consumer, Unchecked.RETHROW_ALL).accept(uninstallChecker);
            } finally {
                restoreLazyWriting(uninstallChecker, useLazyWriting);
            }
        }
    }

    /**
     * Replaces path and list separators with spaces, so "A/B:C" becomes "A B C".
     */
    static protected String sanitizeFileName(String name) {
        return name.replace('/', ' ')
                .replace('\\', ' ')
                .replace(':', ' ')
                .replace(';', ' ');
    }

    @Override
    public ConfigEntryChecker createUninstallerLauncher() throws IOException {
        ApplicationConfig uninstallApplication = getProject().getApplications().getApplication(BeanMode.UNINSTALL);

        com.install4j.runtime.beans.applications.UninstallerApplication bean = (com.install4j.runtime.beans.applications.UninstallerApplication) uninstallApplication.getOrInstantiateBean();

        String productName = getBuild().getProject().getGeneralSettings().getApplicationName(true);
        // The launcher name comes from the UninstallerMenuEntry message filled with the sanitized
        // product name, so messages must already be loaded by compile.
        String launcherName = Messages.format(messages.getString("UninstallerMenuEntry"), new Object[]{
                sanitizeFileName(productName)});
        ConfigEntryChecker configEntryChecker = createApplicationLauncher(uninstallApplication, bean, "com.install4j.runtime.installer.Uninstaller", launcherName, UNINSTALLER_ICONS, MAC_ICON_FILE, WINDOWS_ICON_FILE);
        configEntryChecker.setName(launcherName);
        LauncherConfig launcher = configEntryChecker.getLauncherConfig();

        ExecutableConfig executableConfig = launcher.getExecutable();
        executableConfig.setChangeWorkingDirectory(true);
        // The uninstaller changes its working directory to the parent directory; single instance
        // follows the installerSingleInstance option, which defaults to true.
        executableConfig.setWorkingDirectory("..");
        executableConfig.setSingleInstance(getBuild().getBooleanOption("installerSingleInstance", true));

        launcher.getJavaInvocation().setArguments(bean.getArguments().trim());

        return configEntryChecker;
    }

    protected void prepareMediaFiles(FileTreeEntry mediaFiles) throws IOException {}

    protected final void setLauncherArguments(LaunchOptions builderConfig) {
        StringBuilder buf = new StringBuilder();
        appendLauncherArguments(getInstallerApplication(), getInstallerConfig(), buf, builderConfig.getVmParameters());

        // The default-language option is added only when no additional languages are configured.
        if (getProject().getGeneralSettings().getLanguages().getAdditionalLanguages().isEmpty()) {
            buf.append(getLanguageOption());
        }

        builderConfig.setVmParameters(buf.toString());
    }

    protected com.install4j.runtime.beans.applications.InstallerApplication getInstallerApplication() {
        ApplicationConfig installConfig = getProject().getApplications().getApplication(BeanMode.INSTALL);
        return (com.install4j.runtime.beans.applications.InstallerApplication) installConfig.getOrInstantiateBean();
    }

    protected String getLanguageOption() {
        String defaultLang = getLocalization().getLanguageCode();
        // English needs no option; other codes give the option with a leading space so it can be
        // appended directly to the VM parameters.
        if (defaultLang.equals("en"))
            return "";

        return " -Dinstall4j.defaultLanguage=" + defaultLang;
    }

    protected ResourceBundle getMessages() {
        return messages;
    }

    public MediaFileSettings getInstallerConfig() {
        return (MediaFileSettings)super.getConfig();
    }

    @Override
    public boolean hasDownloadableComponents() {
        // Components count as downloadable here only when the media location is DOWNLOADABLE.
        return super.hasDownloadableComponents() && getInstallerConfig().getMediaLocation() == MediaLocation.DOWNLOADABLE;
    }

    @Override
    public boolean isComponentIncluded(Component2 componentConfig) {
        return super.isComponentIncluded(componentConfig) && !getInstallerConfig().getExcludedComponentIds().contains(componentConfig.getId());
    }

    @Override
    public void verify(boolean avoidPack200) throws NameCheckException {
        // Verification is skipped only when this is a test build and avoidPack200 is true
        // together.
        if (!isTestInstallerBuild() || !avoidPack200) {
            super.verify(avoidPack200);
        }
    }

    @Override
    protected boolean isIncrementalBuild() {
        return isTestInstallerBuild();
    }

    /**
     * Loads the launcher template with the project's compiler variables, wrapping XML parse errors
     * in NameCheckException. It sets the executable base name to the data dir name and single
     * instance from the installerSingleInstance option.
     */
    protected LauncherConfig loadTemplate() throws IOException, NameCheckException {
        String fileName = CompilerContext.getTemplateFile(TEMPLATE_FILE).getAbsolutePath();

        LauncherConfig builderConfig;
        try {
            builderConfig = LauncherConfig.load(fileName, getProject().getCompilerVariables());
        } catch (JDOMException e) {
            throw new NameCheckException(e);
        }
        ExecutableConfig executableConfig = builderConfig.getExecutable();

        executableConfig.setBaseName(getDataDirName());

        executableConfig.setSingleInstance(getBuild().getBooleanOption("installerSingleInstance", true));

        return builderConfig;
    }

    @Override
    public MediaInstallerConfig getConfig() {
        return getInstallerConfig();
    }
}
