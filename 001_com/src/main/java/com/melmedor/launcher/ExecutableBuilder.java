/*
 * Builds a Windows executable by copying a prebuilt launcher template chosen by executable type
 * and architecture into a temporary file beside the output. It then adds icon, splash, version and
 * manifest resources, and appends a binary configuration block. After the block come the bundled
 * file contents and a resource table, and the temporary file finally replaces the output
 * executable. The configuration block begins with placeholder fields that writeFooter overwrites
 * with a checksum and byte count once everything after them is written. Subclasses can change the
 * flags passed to ConfigBuilder by overriding the protected hook methods. Callers may supply
 * config and per-language strings before the build, and writeConfiguration serializes them.
 */
package com.melmedor.launcher;

import com.welneria.internal.io.DataWriter;
import com.welneria.internal.io.ExcludeMatcher;
import com.welneria.internal.io.IoUtils;
import com.welneria.internal.util.XmlProperties;
import com.melmedor.BuildLogger;
import com.melmedor.ExeApp;
import com.melmedor.config.settings.ArchiveSettings;
import com.melmedor.config.settings.entries.ArchiveConfig;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.b.settings.VersionInfoSettings;
import com.melmedor.config.BundleCache;
import com.melmedor.config.ClasspathMode;
import com.melmedor.config.ConfigBase;
import com.melmedor.config.MelmedorConfig;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.ExtraFiles;
import com.melmedor.config.JreSettings;
import com.melmedor.config.LibraryFile;
import com.melmedor.config.Project;
import com.melmedor.config.ProjectSettings;
import com.melmedor.config.SplashScreen2;
import com.melmedor.core.CompilerBase;
import com.melmedor.launcher.resource.ResourceWriter;
import com.melmedor.launcher.resource.VersionValidator;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;

public class ExecutableBuilder extends CompilerBase {
    /**
     * The finished file length is rounded up to a multiple of this many bytes by padToBlockSize.
     */
    private static final int BUFFER_ALIGNMENT = 512;
    private static final String LAUNCHER_FILE_NAME = "winln.bin";
    private static final String SERVICE_FILE_NAME = "winsvc.bin";
    private static final String INSTALLER_FILE_NAME = "winins.bin";
    private static final String MANIFEST_FILE_NAME = "manifest";
    private static final String MANIFEST_DPI_FILE_NAME = "manifest.dpi";
    public static final String SUFFIX_64 = ".64";
    public static final String SUFFIX_ARM64 = ".arm64";
    private static final String EXECUTION_LEVEL_PLACEHOLDER = "EXECUTION_LEVEL_TOKEN";

    /**
     * Project whose settings drive every step of the build; read throughout and never reassigned
     * here.
     */
    private Project launcherConfig;
    /**
     * When true, writeManifest treats the project as modularized whatever the minimum Java version
     * is.
     */
    private final boolean legacyMode;
    /**
     * Icon actually placed in the executable, set by writeIcon; it stays null when icons are
     * disabled or no icon path is given.
     */
    private File iconFile;

    /**
     * Creates a throwaway builder with no logger only to reuse resolveOutputDirectory; no build is
     * run.
     */
    public static File getOutputDirectory(final Project project) {
        final ExecutableBuilder exeBuilder = new ExecutableBuilder(project, false, null);
        return new File(exeBuilder.resolveOutputDirectory());
    }

    public static File getExecutableFile(final Project project) {
        return new File(getOutputDirectory(project), project.getExecutableSettings().getExecutableName(true) + ".exe");
    }

    public ExecutableBuilder(final Project launcherConfig, final boolean legacyMode, final BuildLogger buildLogger) {
        super(buildLogger, ExeApp.getBuildDate(), launcherConfig);

        this.launcherConfig = launcherConfig;
        this.legacyMode = legacyMode;
    }

    @Override
    public void execute() throws BuildException, InterruptedException {
        // JAR-in-EXE projects with a modular JRE must use either a class path or a module path but
        // not both, and must not use classpath main mode.
        if (launcherConfig.getExecutableSettings().getJarMode() == ProjectSettings.EMBED) {
            if (launcherConfig.getJreSettings().isModular()) {
                final boolean hasClassPath = !launcherConfig.getJreSettings().getClassPath().getEntries(false).isEmpty();
                final boolean hasModulePath = !launcherConfig.getJreSettings().getModulePath().getEntries(false).isEmpty();
                if (hasClassPath && hasModulePath)
                    throw new BuildException("The JAR in EXE mode supports only either a class path or a module path");
                if ((launcherConfig.getJreSettings().getMainMode() == ClasspathMode.CLASSPATH)) {
                    throw new BuildException("The JAR in EXE mode supports a module path only together with a main module");
                }
            }
        }
        launcherConfig.getJreSettings().validate();
        // The output directory comes from the build-wide setting if present, otherwise from the
        // project (see resolveOutputDirectory).
        buildInDirectory(resolveOutputDirectory());
    }

    /**
     * Numeric-keyed strings written as wide strings in the configuration; may be set by a caller
     * and is merged with ConfigBuilder strings during the build.
     */
    private Map<Integer, String> configStrings;

    /**
     * Per-language string maps keyed by language id; a TreeMap so languages are written in sorted
     * id order.
     */
    private Map<String, Map<Integer, String>> languageStrings;

    public void setConfigStrings(Map<Integer, String> configStrings) {
        // The map is stored as given, so writeConfiguration later adds entries directly into the
        // caller's map.
        this.configStrings = configStrings;
    }

    public void addLanguageStrings(BundleCache.LanguageInfo language, Map<Integer, String> strings) {
        // Created lazily; a null map makes writeConfiguration write a language count of zero.
        if (languageStrings == null) {
            languageStrings = new TreeMap<String, Map<Integer, String>>();
        }
        // A second call with the same language id replaces the earlier strings.
        languageStrings.put(language.getId(), strings);
    }

    public Map<Integer, String> getConfigStrings() {
        return configStrings;
    }

    public Map<String, Map<Integer, String>> getLanguageStrings() {
        return languageStrings;
    }


    public File buildInDirectory(final String outputDir) throws BuildException, InterruptedException {
        // The temp directory exists only for this build: it is created here and always cleaned in
        // the finally block, even when the build fails.
        createTempDirectory();
        try {
            final File outputFile = new File(new File(outputDir), launcherConfig.getExecutableSettings().getExecutableName(true) + ".exe");
            buildExecutable(outputFile, tempDir);
            return outputFile;
        } finally {
            cleanTempDirectory();
        }
    }

    public void buildExecutable(final File outputFile, final File tempDirectory) throws BuildException, InterruptedException {
        // Runs the base class preparation before any file work; tempDir is then replaced by the
        // directory the caller passed in.
        super.execute();
        if (!silent) logger.progress("Preparing directories", 0.1f);
        tempDir = tempDirectory;
        //noinspection ResultOfMethodCallIgnored
        tempDir.mkdirs();
        checkCanceled();

        final String launcherFile = getLauncherFileName();

        if (!silent) logger.progress("Copying template", 0.2f);
        try {
            final File templateDir = ExeApp.getBuildDate().getResourceDir();
            final File templateFile = new File(templateDir, launcherFile);
            if (!templateFile.isFile()) {
                throw new BuildException("The launcher template " + templateFile + " is missing from this installation.");
            }
            // The temp file is created in the output's own directory, so the later rename normally
            // stays within one directory.
            final File tmpOutputFile = File.createTempFile("exe", ".tmp", outputFile.getParentFile());
            ExcludeMatcher.copyFile(templateFile, tmpOutputFile);

            // The template copy is opened for read and write so resources can be patched in and
            // the configuration appended after them.
            final RandomAccessFile out = new RandomAccessFile(tmpOutputFile, "rw");
            try {
                if (!silent) logger.progress("Adding resources", 0.4f);
                writeResources(out);

                if (!silent) logger.progress("Adding configuration", 0.6f);
                // Configuration data starts at the current end of the file, after the resources
                // saved by writeResources.
                final long configStart = out.length();
                out.seek(configStart);

                // The FileOutputStream shares the RandomAccessFile's descriptor and thus its file
                // position, so stream writes continue from configStart.
                final ChecksumOutputStream checksumOutputStream = new ChecksumOutputStream(new BufferedOutputStream(new FileOutputStream(out.getFD())));
                final DataWriter dataWriter = new DataWriter(checksumOutputStream);

                writeConfiguration(dataWriter, checksumOutputStream);
                if (!silent) logger.progress("Adding files", 0.9f);

                writeFiles(dataWriter);
                // Flushing before writeFooter seeks back is required; otherwise buffered bytes
                // could land after the footer is written and corrupt the layout.
                dataWriter.flush();
                // the placeholder fields after the magic number and the flag are filled in afterwards
                final long configEnd = configStart + 8;
                writeFooter(out, checksumOutputStream, configEnd);
                padToBlockSize(out);
            } catch (Throwable t) {
                try {
                    out.close();
                } finally {
                    //noinspection ResultOfMethodCallIgnored
                    tmpOutputFile.delete();
                }
                throw t;
            }

            out.close();

            // Deletion of an existing executable is retried up to 10 times, 200 ms apart (about 2
            // seconds), in case another process still holds it; the loop stops as soon as the file
            // is gone.
            int retry = 0;
            while (retry < 10) {
                if (!outputFile.delete() && outputFile.isFile()) {
                    Thread.sleep(200);
                    retry++;
                } else {
                    break;
                }

            }


            // If rename fails, copying is tried instead; retries run with retry 0 to 9, and a
            // failure when retry is 9 throws, so at most 10 copy attempts are made.
            if (!tmpOutputFile.renameTo(outputFile)) {
                retry = 0;
                while (retry < 10) {
                    try {
                        ExcludeMatcher.copyFile(tmpOutputFile, outputFile);
                        break;
                    } catch (Throwable t) {
                        Thread.sleep(200);
                        if (retry > 8) {
                            throw new IOException("Could not copy " + tmpOutputFile.getName() + ": " + t, t);
                        }
                    }
                    retry++;
                }
                //noinspection ResultOfMethodCallIgnored
                tmpOutputFile.delete();
            }

            logger.progress("Cleaning up", 1f);
        } catch (Throwable t) {
            // Every failure, including interruption, reaches the caller wrapped in a
            // BuildException.
            throw new BuildException(t);
        }
    }

    @NotNull
    private String getLauncherFileName() {
        final ExecutableSettings executableSettings = launcherConfig.getExecutableSettings();
        final ExecutableType executableType = executableSettings.getExecutableType();
        String name;
        if (executableType == ExecutableType.SERVICE) {
            name = SERVICE_FILE_NAME;
        } else if (executableType == ExecutableType.INSTALLER) {
            name = INSTALLER_FILE_NAME;
        } else {
            name = LAUNCHER_FILE_NAME;
        }
        name += executableSettings.getArchitecture().getTemplateSuffix();
        return name;
    }

    private void writeFooter(RandomAccessFile out, ChecksumOutputStream checksumOutputStream, long configEnd) throws IOException {
        // Overwrites the placeholders at configEnd in place; the file length is unchanged because
        // they were already written as zeros.
        out.seek(configEnd);
        // Only the low 32 bits of the stream checksum are stored.
        final int checksum = (int) checksumOutputStream.getChecksum();
        writeInt(out, checksum);
        writeLong(out, checksumOutputStream.getByteCount());
    }

    private static void writeLong(RandomAccessFile out, long n) throws IOException {
        // Little-endian: the lowest byte goes first, matching writeInt.
        out.write((int) (n >>> 0) & 0xFF);
        out.write((int) (n >>> 8) & 0xFF);
        out.write((int) (n >>> 16) & 0xFF);
        out.write((int) (n >>> 24) & 0xFF);
        out.write((int) (n >>> 32) & 0xFF);
        out.write((int) (n >>> 40) & 0xFF);
        out.write((int) (n >>> 48) & 0xFF);
        out.write((int) (n >>> 56) & 0xFF);
    }

    private static void writeInt(RandomAccessFile out, int n) throws IOException {
        // Little-endian, for example 0x12345678 is written as 78 56 34 12.
        out.write((n >>> 0) & 0xFF);
        out.write((n >>> 8) & 0xFF);
        out.write((n >>> 16) & 0xFF);
        out.write((n >>> 24) & 0xFF);
    }

    private void writeResources(RandomAccessFile out) throws IOException, BuildException, InterruptedException {
        // Resources are gathered in the ResourceWriter and only written to the file by save();
        // checkCanceled between steps lets a cancellation stop the build early.
        final ResourceWriter resourceWriter = new ResourceWriter(out);
        writeIcon(resourceWriter);
        checkCanceled();
        writeSplashImages(resourceWriter);
        checkCanceled();
        writeVersionInfo(resourceWriter);
        checkCanceled();
        writeManifest(resourceWriter);
        checkCanceled();
        // GUI executables never get a console, installers follow shouldIncludeFlag (false by
        // default), and every other type, such as console and service, gets one.
        if (launcherConfig.getExecutableSettings().getExecutableType() == ExecutableType.GUI) {
            logger.verbose("Creating GUI mode application.");
            resourceWriter.setConsoleMode(false);
        } else if (launcherConfig.getExecutableSettings().getExecutableType() == ExecutableType.INSTALLER) {
            resourceWriter.setConsoleMode(shouldIncludeFlag());
        } else {
            logger.verbose("Creating console mode application.");
            resourceWriter.setConsoleMode(true);
        }
        resourceWriter.setRemoveGuardCf(isRemoveGuardCf());
        resourceWriter.save();
    }

    /**
     * Overridable hook deciding installer console mode.
     */
    protected boolean shouldIncludeFlag() {
        return false;
    }


    private void writeVersionInfo(ResourceWriter resourceWriter)
            throws IOException, BuildException {
        final ExecutableSettings executableSettings = launcherConfig.getExecutableSettings();
        final VersionInfoSettings versionInfo = executableSettings.getVersionInfo();
        // No version resource is added when version info is disabled.
        if (versionInfo.isEnabled()) {
            final VersionValidator validator = new VersionValidator();
            validator.setFileDescription(resolveVariables(versionInfo.getFileDescription(true)));
            validator.setLegalCopyright(resolveVariables(versionInfo.getLegalCopyright(true)));
            validator.setInternalName(resolveVariables(versionInfo.getInternalName(true)));
            final String name = versionInfo.getProductName(true);
            // A blank product name falls back to the application name; the original filename is
            // the executable name plus ".exe" and is not passed through variable resolution.
            validator.setProductName(resolveVariables(name.trim().isEmpty() ? launcherConfig.getGeneralSettings().getApplicationName(true) : name));
            validator.setOriginalFilename(executableSettings.getExecutableName(true) + ".exe");
            validator.setCompanyName(resolveVariables(versionInfo.getCompanyName(true)));
            try {
                String fileVersion = versionInfo.getFileVersion(true);
                // An empty file version falls back to the product version, so the product version
                // alone is enough to fill both.
                if (fileVersion.isEmpty()) {
                    fileVersion = versionInfo.getProductVersion(true);
                }
                validator.setFileVersion(fileVersion);
                validator.setProductVersion(versionInfo.getProductVersion(true));
            } catch (final IllegalArgumentException e) {
                throw new BuildException(e);
            }
            resourceWriter.setVersionInfo(validator);
        }
    }

    private String resolveVariables(String text) {
        return launcherConfig.getVariableResolver().resolve(text);
    }

    private void padToBlockSize(RandomAccessFile out) throws IOException {
        // For example a 1000-byte file is extended to 1024 bytes; a length already a multiple of
        // 512 is unchanged.
        out.setLength(ExcludeMatcher.roundUp(out.length(), BUFFER_ALIGNMENT));
    }

    private void writeConfiguration(DataWriter dataWriter, ChecksumOutputStream checksumOutputStream) throws BuildException, IOException {
        // Each flag is taken from an overridable hook, so a subclass changes the written
        // configuration by overriding that hook rather than this method.
        final ConfigBuilder configBuilder = new ConfigBuilder(launcherConfig, getDefaultResources(),
                getProductVersion(), getLauncherArguments(), getResourceProvider())
                .setCompressionEnabled(isCompressionEnabled())
                .setTrayIconEnabled(isTrayIconEnabled())
                .setNoConsole(isNoConsole())
                .setAdminRequired(isAdminRequired())
                .setEmbeddedJreOnly(isEmbeddedJreOnly())
                .setReducePath(isReducePath())
                .setIgnoreJavaOptionsEnvVar(isIgnoreJavaOptionsEnvVar())
                .setDontTestDirectoryLocations(isDontTestDirectoryLocations())
                .setSingleInstance(isSingleInstance())
                .setExitCodeOffset(getExitCodeOffset())
                .setRuntimeBundled(isRuntimeBundled())
                .setPreferAppData(isPreferAppData());


        // Header layout: this constant, the custom flag, then zero placeholders of 4 and 8 bytes
        // that writeFooter later replaces.
        dataWriter.writeInt32(-387705899);
        dataWriter.writeInt32(isCustomFlagSet() ? 1 : 0);

        int splashImageSize = 0;

        dataWriter.writeInt32(splashImageSize);
        dataWriter.writeInt64(0L + splashImageSize);
        // The flush pushes the header out before startChecksum so those bytes are not part of the
        // checksum.
        dataWriter.flush();
        checksumOutputStream.startChecksum();

        final Map<Integer, String> strings = configBuilder.getEntries();
        // First section: the ConfigBuilder entries as a count followed by key and string pairs.
        dataWriter.writeInt32(strings.size());
        for (Map.Entry<Integer, String> entry : strings.entrySet()) {
            dataWriter.writeInt32(entry.getKey());
            dataWriter.writeString(entry.getValue());
        }
        if (configStrings == null) {
            configStrings = new TreeMap<Integer, String>();
        }
        // ConfigBuilder strings override caller-supplied strings that share a key.
        configStrings.putAll(configBuilder.getStrings());
        if (getLauncherConfig().getExecutableSettings().getExecutableType() == ExecutableType.SERVICE) {
            // Service executables additionally carry the resolved service log file path under key
            // 20017.
            configStrings.put(20017, resolveVariables(getLauncherConfig().getExecutableSettings().getServiceLogFile(true)));
        }
        writeStringMap(dataWriter, configStrings);
        // Last section: a language count, then each language id followed by its string map, in
        // sorted id order.
        if (languageStrings == null) {
            dataWriter.writeInt32(0);
        } else {
            dataWriter.writeInt32(languageStrings.size());
            for (Map.Entry<String, Map<Integer, String>> languageEntry : languageStrings.entrySet()) {
                dataWriter.writeString(languageEntry.getKey());
                writeStringMap(dataWriter, languageEntry.getValue());
            }
        }
    }

    private void writeStringMap(DataWriter dataWriter, Map<Integer, String> strings) throws IOException {
        // Each map is written as its size, then a key and wide string for each entry in the map's
        // iteration order.
        dataWriter.writeInt32(strings.size());
        for (Map.Entry<Integer, String> entry : strings.entrySet()) {
            dataWriter.writeInt32(entry.getKey());
            dataWriter.writeWideString(entry.getValue());
        }
    }

    /**
     * The protected methods from here on supply defaults for ConfigBuilder and other build steps;
     * overriding them is the intended way to change behavior.
     */
    protected boolean isCompressionEnabled() {
        return true;
    }

    protected boolean isSingleInstance() {
        return false;
    }

    protected boolean isNoConsole() {
        return false;
    }

    protected int getExitCodeOffset() {
        return 0;
    }

    protected boolean isTrayIconEnabled() {
        return false;
    }

    protected boolean isAdminRequired() {
        return false;
    }

    protected String getLauncherArguments() {
        return "";
    }

    protected boolean isCustomFlagSet() {
        return false;
    }

    protected boolean isSplashEnabled() {
        return false;
    }

    protected boolean isEmbeddedJreOnly() {
        return false;
    }

    protected boolean isPreferAppData() {
        // Project option first; if absent, the JVM system property, which counts as true only when
        // set to "true" in any case.
        return getBooleanOption("preferAppData", Boolean.getBoolean("melmedor.preferAppData"));
    }


    protected boolean isRuntimeBundled() {
        return false;
    }

    protected boolean isReducePath() {
        return getBooleanOption("reducePath", Boolean.getBoolean("melmedor.reducePath"));
    }

    protected boolean isIgnoreJavaOptionsEnvVar() {
        return getBooleanOption("ignoreJavaOptionsEnvVar", Boolean.getBoolean("melmedor.ignoreJavaOptionsEnvVar"));
    }

    protected boolean isDontTestDirectoryLocations() {
        return getBooleanOption("dontTestDirectoryLocations", Boolean.getBoolean("melmedor.dontTestDirectoryLocations"));
    }

    protected boolean isRemoveGuardCf() {
        return getBooleanOption("removeGuardCf", Boolean.getBoolean("melmedor.removeGuardCf"));
    }

    protected FileLocation.FileMatcher getResourceProvider() {
        return null;
    }

    /**
     * When true, the step-by-step progress messages are suppressed; only then is the byte-based
     * progress listener created.
     */
    private boolean silent = false;

    private void writeSplashImages(ResourceWriter resourceWriter) throws BuildException, IOException {
        final SplashScreen2 splashScreen = launcherConfig.getSplashScreen();
        // The main splash image uses RESOURCE_BASE_ID; variants for higher DPI get consecutive IDs
        // above it.
        if (splashScreen.isShow()) {

            final File splashFile = resolveSplashImage(splashScreen.getBitmapFilePath(true));
            resourceWriter.addImage(splashFile, RESOURCE_BASE_ID);
            final Map<Integer, File> imagePerDpi = PathUtils.getImagesPerDpi(splashFile);
            for (Map.Entry<Integer, File> dpiAndFile : imagePerDpi.entrySet()) {
                int dpi = dpiAndFile.getKey();
                // Only DPI values above 100 in steps of 25 are used: 125 gives ID 10001, 150 gives
                // 10002, 200 gives 10004, while 100 or 110 are skipped.
                if (dpi > 100 && dpi % 25 == 0) {
                    resourceWriter.addImage(dpiAndFile.getValue(), RESOURCE_BASE_ID + (dpi - 100) / 25);
                }
            }
        }
    }

    private static final int RESOURCE_BASE_ID = 10000;

    private void writeIcon(ResourceWriter resourceWriter) throws IOException, BuildException {
        final ExecutableSettings executableSettings = launcherConfig.getExecutableSettings();
        if (executableSettings.isIconEnabled()) {
            final File iconFile = getIconFile();
            if (iconFile != null) {
                resourceWriter.setIcon(iconFile);
                this.iconFile = iconFile;
            }
        }
    }

    protected File getIconFile() throws IOException, BuildException {
        final ExecutableSettings executableSettings = launcherConfig.getExecutableSettings();
        // A blank path means no icon; otherwise the path is resolved relative to the project by
        // resolveFile.
        if (!executableSettings.getIconPath(true).trim().isEmpty()) {
            logger.verbose("using icon file " + executableSettings.getIconPath(true));
            return resolveFile(executableSettings.getIconPath(true));
        }
        return null;
    }

    @Override
    protected String getProductName() {
        return ExeApp.APP_NAME;
    }


    /**
     * Returns null until a build has placed an icon.
     */
    public File getWrittenIconFile() {
        return iconFile;
    }

    public Project getLauncherConfig() {
        return launcherConfig;
    }

    protected ConfigBase getDefaultResources() {
        return MelmedorConfig.getInstance();
    }


    /**
     * Returns the resolved product version; it is passed to ConfigBuilder.
     */
    protected String getProductVersion() {
        return launcherConfig.getExecutableSettings().getVersionInfo().getProductVersion(true);
    }

    /**
     * Project options take priority over the fallback passed in.
     */
    private boolean getBooleanOption(String key, boolean fallback) {
        return launcherConfig.getOption(key, fallback);
    }

    private void writeManifest(ResourceWriter out) throws IOException {
        final ExecutableSettings executableSettings = launcherConfig.getExecutableSettings();
        final String minimumVersion = launcherConfig.getJreSettings().getMinVersion();
        // True in legacy mode or when a minimum Java version is set that does not start with "1.";
        // for example "11" gives true, while "1.8" or an empty version gives false.
        final boolean modularized = !(!legacyMode && (minimumVersion.isEmpty() || minimumVersion.startsWith("1.")));
        // DPI awareness is declared when always requested, or when requested for Java 9 and later
        // and the project counts as modularized.
        final boolean dpiAware = executableSettings.getDpiAwareness() == com.melmedor.config.DpiAwareness.ALWAYS
                || (executableSettings.getDpiAwareness() == com.melmedor.config.DpiAwareness.JAVA9_PLUS && modularized);
        // The DPI manifest template is also chosen whenever splash support is on, even if DPI
        // awareness is off.
        final String manifestName = (dpiAware || isSplashEnabled() ? MANIFEST_DPI_FILE_NAME : MANIFEST_FILE_NAME) + executableSettings.getArchitecture().getTemplateSuffix();
        final FileInputStream fis = new FileInputStream(new File(ExeApp.getBuildDate().getResourceDir(), manifestName));
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ExcludeMatcher.copyStream(fis, baos);
        fis.close();

        String manifest = baos.toString(StandardCharsets.UTF_8);
        if (getBooleanOption("noWindowsManifest", Boolean.getBoolean("install4j.noWindowsManifest"))) {
            // The option removes only the first dependency block; (?s) lets the match span line
            // breaks.
            manifest = manifest.replaceFirst("(?s)<dependency>.*?</dependency>", "");
        }

        String executionLevelString = manifest.replaceAll(EXECUTION_LEVEL_PLACEHOLDER, executableSettings.getExecutionLevel().getXMLValue());

        // Per-monitor V2 values are chosen only for modularized projects or when extra flags
        // apply, and never when a legacy manifest is requested.
        final boolean releasePerMonitorV2 = (modularized || hasAdditionalFlags()) && !isLegacyManifest();
        // Every DPI token of both kinds is replaced, so no placeholder text stays in the saved
        // manifest.
        for (DpiAwareness dpiAwareness : DpiAwareness.values()) {
            executionLevelString = dpiAwareness.applyTo(executionLevelString, dpiAware, releasePerMonitorV2);
        }
        out.setManifest(executionLevelString.getBytes(StandardCharsets.UTF_8));
    }

    protected boolean hasAdditionalFlags() {
        return false;
    }

    protected boolean isLegacyManifest() {
        return false;
    }

    protected LinkedList<File> collectFilesToAdd() {
        // The order of this list is the order writeFiles stores the contents, each preceded by its
        // length.
        final LinkedList<File> files = new LinkedList<File>();
        final JreSettings jreSettings = launcherConfig.getJreSettings();
        final ExecutableSettings executableSettings = launcherConfig.getExecutableSettings();

        // The bundled runtime archive and the helper executable are added only when bundling is
        // enabled and the build itself is not embedded.
        if (!ExeApp.getBuildDate().isEmbedded()) {
            if (jreSettings.isBundlingEnabled()) {
                final boolean modular = jreSettings.isModular();
                files.add(ExeApp.getBuildDate().getResolvedFile(modular));
                files.add(new File(ExeApp.getBuildDate().getBinDir(), "../resource/i4jdel.exe" + executableSettings.getArchitecture().getResourceSuffix()));
            }
        }
        String rootPath = launcherConfig.getGeneralSettings().getBaseDirectory();
        // A relative base directory is resolved via resolveFile so library paths can be joined
        // onto it.
        if (!new File(rootPath.trim()).isAbsolute()) {
            rootPath = resolveFile(rootPath).getPath();
        }
        if (executableSettings.getJarMode() == ProjectSettings.EMBED) {
            // Module path entries come before class path entries.
            addLibraryFiles(files, jreSettings.getModulePath(), rootPath);
            addLibraryFiles(files, jreSettings.getClassPath(), rootPath);
        }

        // Extra files appear here and again in the resource table written by writeResourceTable.
        for (ExtraFiles.ExtraFile extraFile : launcherConfig.getExtraFiles().getFiles()) {
            files.add(extraFile.getFile());
        }

        return files;
    }

    private void addLibraryFiles(LinkedList<File> files, ArchiveSettings config, String rootPath) {
        List<XmlProperties> list = config.getEntries(true);
        for (XmlProperties entry : list) {
            // Only archive entries contribute files; other entry kinds are skipped, and relative
            // paths are joined onto rootPath.
            if (entry instanceof ArchiveConfig) {
                File file = new File(((ArchiveConfig) entry).getPath(true).trim());
                if (!file.isAbsolute()) {
                    file = new File(rootPath, ((ArchiveConfig) entry).getPath(true));
                }
                files.add(file);
            }
        }
    }

    private void writeFiles(DataWriter out) throws IOException {
        final LinkedList<File> files = collectFilesToAdd();
        IoUtils.ProgressListener listener = createProgressListener(files);

        for (File file : files) {
            writeFileContent(listener, out, file);
        }

        // The resource table follows directly after the last file, all inside the checksummed
        // stream.
        writeResourceTable(out, listener);
    }

    private void writeFileContent(IoUtils.ProgressListener listener, DataWriter out, File file) throws IOException {
        // Each file is stored as an int64 length followed by its raw bytes.
        out.writeInt64(file.length());
        try (FileInputStream fis = new FileInputStream(file)) {
            try {
                ExcludeMatcher.copyWithProgress(fis, out, listener, true);
            } catch (InterruptedException e) {
                // Interruption is rethrown as an IOException subtype so it passes through the
                // IOException-only signature.
                throw (InterruptedIOException) new InterruptedIOException("Copying " + file + " was interrupted").initCause(e);
            }
        }
    }

    private IoUtils.ProgressListener createProgressListener(LinkedList<File> files) {
        IoUtils.ProgressListener listener = null;
        // Without silent mode the listener stays null and copies run without progress callbacks.
        if (silent) {
            // The total adds every collected file plus, again, every extra file and library entry,
            // so it counts the bytes of both the file section and the resource table.
            long totalResourceSize = 0;
            for (File file : files) {
                totalResourceSize += file.length();
            }
            for (ExtraFiles.ExtraFile extraFile : launcherConfig.getExtraFiles().getFiles()) {
                totalResourceSize += extraFile.getFile().length();
            }
            for (LibraryFile.Entry entry : launcherConfig.getLibraryFiles().getEntries()) {
                totalResourceSize += entry.getFile().length();
            }
            final long totalSize = totalResourceSize;
            listener = new IoUtils.ProgressListener() {
                private long progress = 0;

                @Override
                public void progressPerformed(long n) {
                    progress += n;
                    // Progress is reported as a fraction of totalSize, for example 50 of 200 bytes
                    // gives 0.25.
                    logger.progress(null, progress / (float) totalSize);
                }
            };
        }
        return listener;
    }

    private void writeResourceTable(OutputStream out, IoUtils.ProgressListener listener) throws IOException {
        final List<ExtraFiles.ExtraFile> resourceFiles = launcherConfig.getExtraFiles().getFiles();
        final List<LibraryFile.Entry> libraryEntries = launcherConfig.getLibraryFiles().getEntries();
        // DataOutputStream writes big-endian values, unlike the little-endian footer.
        final DataOutputStream dataOutputStream = new DataOutputStream(out);
        dataOutputStream.writeInt(-387705899);
        // The table starts with the same constant used in the configuration header, then the
        // combined entry count.
        dataOutputStream.writeInt(resourceFiles.size() + libraryEntries.size());
        final List<File> fileList = new ArrayList<File>();
        for (ExtraFiles.ExtraFile extraFile : resourceFiles) {
            File file = extraFile.getFile();
            // writeUTF stores a 2-byte length and modified UTF-8, so each name or path is limited
            // to 65535 encoded bytes.
            dataOutputStream.writeUTF(extraFile.getName());
            dataOutputStream.writeLong(file.length());
            fileList.add(file);
        }
        for (LibraryFile.Entry entry : libraryEntries) {
            dataOutputStream.writeUTF(entry.getPath());
            dataOutputStream.writeLong(entry.getFile().length());
            fileList.add(entry.getFile());
        }
        // Contents follow all headers in the same order as the headers: extra files first, then
        // library entries.
        for (File file : fileList) {
            final FileInputStream fis = new FileInputStream(file);
            try {
                ExcludeMatcher.copyWithProgress(fis, dataOutputStream, listener, false);
            } catch (InterruptedException e) {
                fis.close();
                throw (InterruptedIOException) new InterruptedIOException("Copying " + file + " was interrupted").initCause(e);
            }
            fis.close();
        }
        dataOutputStream.flush();
    }

    private File resolveSplashImage(String splashImageFile) throws BuildException {
        final File splash = getExistingFile(splashImageFile);
        // Names ending in "bmp" in any case are converted into a PNG in the temp directory, so the
        // temp directory must exist by then.
        if (splash.getName().toLowerCase().endsWith("bmp")) {
            final File tmpFile = new File(tempDir, ExcludeMatcher.replaceExtension(splash.getName(), "png"));
            logger.verbose("Converting Windows bitmap file " + splash + " to PNG image in temporary directory");
            convertImage(splash, tmpFile, "png");
            return tmpFile;
        } else {
            return splash;
        }
    }

    private File getExistingFile(String fileName) throws BuildException {
        // A blank name is rejected before resolving so the message can refer to the splash image.
        if (fileName.trim().isEmpty()) {
            throw new BuildException("The splash screen image file must not be empty.");
        }
        final File file = resolveFile(fileName);
        if (!file.exists()) {
            throw new BuildException("File " + file + " cannot be found.");
        }

        return file;
    }

    private String resolveOutputDirectory() {
        // A build-wide output directory, when set, is used exactly as given.
        String outputDir = ExeApp.getBuildDate().getOutputDirectory();
        if (outputDir == null) {
            // JAR-in-EXE projects default to "." and others use the configured output directory;
            // both are then placed under the base directory when one is set.
            if (launcherConfig.getExecutableSettings().getJarMode() == ProjectSettings.EMBED) {
                outputDir = ".";
            } else {
                outputDir = launcherConfig.getExecutableSettings().getOutputDirectory(true);
            }
            String rootPath = launcherConfig.getGeneralSettings().getBaseDirectory();
            if (!rootPath.trim().isEmpty()) {
                if (!new File(rootPath.trim()).isAbsolute()) {
                    rootPath = resolveFile(rootPath).getPath();
                }
                outputDir = new File(rootPath, outputDir).getPath();
            }
        }
        return outputDir;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public static File createNonModularJar(File jarFile) {
      try {
          // The copy is deleted when the JVM exits.
          File nonModularJar = File.createTempFile("i4j_nonmod", ".jar");
          nonModularJar.deleteOnExit();
          ExcludeMatcher.copyFile(jarFile, nonModularJar);
          // The copy is opened as a zip file system so module-info.class can be removed from its
          // root in place.
          try (java.nio.file.FileSystem fs = java.nio.file.FileSystems.newFileSystem(URI.create("jar:" + nonModularJar.toURI()), Collections.emptyMap()) ) {
              java.nio.file.Files.delete(fs.getPath("module-info.class"));
          }
          return nonModularJar;
      } catch (IOException e) {
          e.printStackTrace();
          return null;
      }
  }

    private void convertImage(File fileIn, File fileOut, String format) throws BuildException {
        try {
            // ImageIO.read returns null for data it cannot read, and the resulting exception is
            // turned into the invalid-image BuildException below.
            BufferedImage bufImg = ImageIO.read(fileIn);
            // Transparency is flattened onto a 3-byte BGR image only when writing BMP; PNG output
            // keeps the alpha channel.
            if (bufImg.getColorModel().hasAlpha() && format.equalsIgnoreCase("bmp")) {
                BufferedImage newImg = new BufferedImage(bufImg.getWidth(), bufImg.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                newImg.getGraphics().drawImage(bufImg, 0, 0, null);
                bufImg = newImg;
            }
            ImageIO.write(bufImg, format, fileOut);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new BuildException("File " + fileIn.toString() + " is not a valid image file.");
        }
    }

    /**
     * Each constant names one manifest token and the three values it can be replaced with.
     */
    private enum DpiAwareness {
        DPI1("DPI_AWARE_TOKEN",
                "false",
                "true/PM",
                "true"),
        DPI2(
                "DPI_AWARENESS_TOKEN",
                "Unaware",
                "PerMonitorV2, PerMonitor, system",
                "System");
        private final String tokenName, unawareValue, perMonitorValue, systemValue;

        DpiAwareness(String tokenName, String unawareValue, String perMonitorValue, String systemValue) {
            this.tokenName = tokenName;
            this.unawareValue = unawareValue;
            this.perMonitorValue = perMonitorValue;
            this.systemValue = systemValue;
        }

        public String applyTo(String s, boolean dpiAware, boolean perMonitorV2) {
            return s.replace(tokenName, selectValue(dpiAware, perMonitorV2));
        }

        private String selectValue(boolean dpiAware, boolean perMonitorV2) {
            // Not DPI aware gives the unaware value; otherwise per-monitor V2 picks the
            // per-monitor value and anything else the system value.
            if (!dpiAware) {
                return unawareValue;
            }
            if (perMonitorV2) {
                return perMonitorValue;
            }
            return systemValue;
        }
    }
}
