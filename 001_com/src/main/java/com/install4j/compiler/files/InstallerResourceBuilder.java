/*
 * Assembles the installer's runtime resources into a bundle tree: look-and-feel libraries, custom
 * code and resources, the default message bundle, a launcher integration XML file and a zipped
 * user.jar. writeContents drives the sequence. Class files and directories from custom code
 * entries are copied into a shared "custom" staging directory. Archives are placed under the root
 * entry's "user" directory, packed, or swapped for link files when they are already installed
 * elsewhere. JAR files collected while adding archives are scanned for message files after the
 * parameters are written, and the staging directory is zipped last into user.jar.
 */
package com.install4j.compiler.files;

import com.welneria.internal.io.ExcludeMatcher;
import com.welneria.internal.util.XMLEnum;
import com.welneria.internal.util.XmlProperties;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.config.BundleCache;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.PathUtils;
import com.melmedor.BuildLogger;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.params.ConfigXmlWriter;
import com.install4j.compiler.platform.PlatformSupport;
import com.install4j.config.ConfigItem;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.CustomCodeConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.UnixInstallerFile;
import com.install4j.config.entries.Architecture;
import com.install4j.config.entries.MacosMediaCommon;
import com.install4j.config.launcher.IntegrationType;
import com.install4j.config.platform.ArchitectureHolder;
import com.install4j.config.platform.LauncherIdHolder;
import com.install4j.stream.zip.ZipWriter;
import com.install4j.compiler.build.FileTreeUtil;
import com.install4j.runtime.installer.config.Bitness;
import com.install4j.runtime.installer.config.laf.LookAndFeelType;
import com.install4j.runtime.launcher.integration.LaunchMode;
import com.install4j.runtime.launcher.integration.LaunchSchedule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;

public class InstallerResourceBuilder {
    /**
     * When true, an archive found in the installed archive map is not added again under "user".
     */
    private boolean bundled;
    /**
     * Enables replacing JAR archives with ".pack" files, either produced by the segmenter or taken
     * from an installed bundle entry.
     */
    private boolean packEnabled;
    private MediaSetCompiler context;
    private MediaCompiler compilerContext;
    private ProjectConfig installerConfig;
    private ConfigXmlWriter archiveWriter;
    private Bitness bitness;
    /**
     * Filled by addArchive with every resolved archive whose name ends in ".jar"; writeContents
     * opens each one afterwards to add its message files.
     */
    private List<File> jarFiles = new ArrayList<File>();
    /**
     * Staging directory shared by the file and directory entry steps; its whole content becomes
     * user.jar.
     */
    private File customDir;

    public InstallerResourceBuilder(boolean bundled, boolean packEnabled, Bitness bitness, MediaSetCompiler context, ConfigXmlWriter archiveWriter) {
        this.bundled = bundled;
        this.packEnabled = packEnabled;
        this.bitness = bitness;
        this.context = context;
        this.compilerContext = context.getMediaCompiler();
        installerConfig = compilerContext.getProject();
        this.archiveWriter = archiveWriter;
        customDir = new File(context.getOutputDir(), "custom");
        
        // Created right away so later copy steps can write into it before zipUserJar reads it.
        customDir.mkdirs();
    }

    protected final File getCustomDir() {
        return customDir;
    }

    public void writeContents(BundleEntry rootEntry, final Map<File, BundleEntry> installedArchivesMap, List<LauncherConfig> launchers, List<ApplicationConfig> allApplicationConfigs,
                              StartupEntry startup) throws IOException, InterruptedException, BuildException {
        // Custom code is skipped only for a bundled build with no application configs. For
        // example, bundled=true with an empty list gives false, so no look-and-feel files, custom
        // code or user.jar are added, while messages, launcher integrations and parameters still
        // are.
        boolean hasCustomCode = !bundled || !allApplicationConfigs.isEmpty();
        
        if (hasCustomCode) {
            addLookAndFeelFiles(rootEntry);
            addCustomCode(rootEntry, installedArchivesMap);
        }
        addMessages(rootEntry);
        writeLauncherIntegrations(rootEntry, launchers, allApplicationConfigs, startup);

        try {
            // Runs after custom code is added, so the writer has already received the custom code
            // entries that addArchive records.
            archiveWriter.writeParams(rootEntry, getCustomDir(), bundled, bitness);
            for (File jarFile : jarFiles) {
                // Each collected JAR is opened with try-with-resources so it is closed even when
                // reading its message files fails.
                try (JarFile f = new JarFile(jarFile)) {
                    archiveWriter.addMessageFiles(f, context.getLogger(), jarFile);
                }
            }
        } catch (JDOMException e) {
            // JDOM errors from either call are wrapped so callers only handle BuildException.
            throw new BuildException(e);
        }
        
        if (hasCustomCode) {
            // Zipped only after addCustomCode has filled the staging directory.
            zipUserJar(rootEntry);
        }
    }

    /**
     * launchers.xml is written only when there is a startup entry, a non-excluded GUI launcher
     * with updater integration, or an application with launcher integration. Excluded launchers
     * never appear in it, nor do launchers of integration type NONE.
     */
    private void writeLauncherIntegrations(BundleEntry rootEntry, List<LauncherConfig> launchers, List<ApplicationConfig> allApplicationConfigs, StartupEntry startup) throws IOException {
        // hasLaunchers only decides whether the file is written. launchersToConsider also keeps
        // launchers without an updater, since addLauncherEntries may still attach applications or
        // the startup entry to them.
        boolean hasLaunchers = false;

        List<LauncherConfig> launchersToConsider = new ArrayList<LauncherConfig>();
        List<ApplicationConfig> appsToConsider = new ArrayList<ApplicationConfig>();
        if (startup != null) {
            hasLaunchers = true;
        }

        for (LauncherConfig launcher : launchers) {
            // External launchers and launchers of integration type NONE are left out of both the
            // list and the decision.
            if (launcher.isExternal() || launcher.getIntegrationType() == IntegrationType.NONE) {
                continue;
            }
            launchersToConsider.add(launcher);
            if (hasUpdater(launcher)) {
                hasLaunchers = true;
            }
        }
        // Any application with automatic launcher integration forces the file to be written, even
        // if no launcher ends up referencing it.
        for (ApplicationConfig applicationConfig : allApplicationConfigs) {
            if (!applicationConfig.isAutomaticLauncherIntegration()) {
                continue;
            }
            appsToConsider.add(applicationConfig);
            hasLaunchers = true;
        }

        if (hasLaunchers) {
            Element configElement = new Element("launcherIntegrations");

            addLauncherEntries(configElement, launchersToConsider, appsToConsider, startup);

            // The XML goes to a uniquely named temp file in the output directory and is added to
            // the bundle under the fixed name launchers.xml.
            File launchersFile = File.createTempFile("launchers", ".xml", context.getOutputDir());
            try (FileOutputStream fout = new FileOutputStream(launchersFile)) {
                new XMLOutputter(Format.getPrettyFormat()).output(new Document(configElement), fout);
            }
            rootEntry.addFile("launchers.xml", launchersFile);
        }
    }

    private void addLauncherEntries(Element configElement, List<LauncherConfig> launchers, List<ApplicationConfig> allApplicationConfigs, StartupEntry startup) throws IOException {
        // When the project holds a launcher id, only the launcher with that id receives the
        // startup entry. Without one, every GUI launcher receives it.
        String guiLauncher = context.getProject() instanceof LauncherIdHolder ?
                ((LauncherIdHolder)context.getProject()).getLauncherId() : null;
        for (LauncherConfig launcher : launchers) {
            StartupEntry usedStartupEntry = null;
            if (startup != null) {
                // Compared through launcherId, so a launcher from another project matches only by
                // its prefixed id.
                if (launcherId(launcher).equals(guiLauncher) ||
                        (guiLauncher == null && isGuiLauncher(launcher))) {
                    usedStartupEntry = startup;
                }
            }

            String launcherId = launcher.getId();
            List<ApplicationConfig> applicationsForThisLauncher = new ArrayList<ApplicationConfig>();
            for (ApplicationConfig applicationConfig : allApplicationConfigs) {
                // An application applies to a launcher when it targets all launchers, or when it
                // shares the launcher's root project (compared by identity) and lists the
                // launcher's plain id.
                if (applicationConfig.isAllLaunchers() ||
                        (applicationConfig.getRoot() == launcher.getRoot() && applicationConfig.getLauncherIds().contains(launcherId))) {
                    applicationsForThisLauncher.add(applicationConfig);
                }
            }

            // A launcher with no applications, no updater and no startup entry gets no element at
            // all.
            if (applicationsForThisLauncher.isEmpty() && !hasUpdater(launcher) && usedStartupEntry == null) {
                continue;
            }

            addLauncherElement(configElement, launcher, applicationsForThisLauncher, usedStartupEntry);
        }
    }

    private static boolean hasUpdater(LauncherConfig last) {
        // Update checking counts only for GUI launchers; a console launcher with the flag set
        // still reports no updater.
        return last.isCheckUpdater() && isGuiLauncher(last);
    }

    private static boolean isGuiLauncher(LauncherConfig last) {
        return last.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.GUI;
    }

    private void addLauncherElement(Element configElement, LauncherConfig launcher, List<ApplicationConfig> applicationConfigs, StartupEntry startup) throws IOException {
        // Child order in the element is: the id, the updater properties, the startup application,
        // then the other applications.
        Element launcherElement = new Element("launcher");
        XmlProperties.addProperty(launcherElement, "id", launcherId(launcher));

        boolean updater = hasUpdater(launcher);
        XmlProperties.addProperty(launcherElement, "checkUpdater", updater);
        if (updater) {
            // Execution mode and title are written only when the updater is active.
            XmlProperties.addProperty(launcherElement, "updateExecutionMode", launcher.getUpdateExecutionMode());
            XmlProperties.addProperty(launcherElement, "unattendedUpdateTitle", launcher.getUnattendedUpdateTitle(true));
        }
        if (startup != null) {
            // The startup application uses STARTUP_SYNC and FIRST_RUN with the entry's own
            // launchInNewProcess, not the values stored in its config.
            addApplicationElement(launcherElement, startup.config, LaunchMode.STARTUP_SYNC, startup.launchInNewProcess, LaunchSchedule.FIRST_RUN);
        }
        
        for (ApplicationConfig launcherIntegrationConfig : applicationConfigs) {
            // Skips the startup application's own config when it is also scheduled for FIRST_RUN,
            // so it is not listed twice for the first launch. With any other schedule it is still
            // listed.
            if (startup != null && launcherId(startup.config).equals(launcherId(launcherIntegrationConfig)) &&
                    launcherIntegrationConfig.getLaunchSchedule() == LaunchSchedule.FIRST_RUN) {
                continue;
            }
            LaunchMode launchMode = launcherIntegrationConfig.getLaunchMode();
            boolean launchInNewProcess = launcherIntegrationConfig.isLaunchInNewProcess();
            LaunchSchedule launchSchedule = launcherIntegrationConfig.getLaunchSchedule();
            addApplicationElement(launcherElement, launcherIntegrationConfig, launchMode, launchInNewProcess, launchSchedule);
        }
        configElement.addContent(launcherElement);
    }

    private void addApplicationElement(Element launcherElement, ApplicationConfig applicationConfig, LaunchMode launchMode, boolean launchInNewProcess, LaunchSchedule launchSchedule) {
        // Mode, process choice and schedule come from the caller rather than the config, so the
        // startup case can override them.
        Element appElement = new Element("application");
        XmlProperties.addProperty(appElement, "id", launcherId(applicationConfig));
        XmlProperties.addProperty(appElement, "launchMode", launchMode);
        XmlProperties.addProperty(appElement, "launchInNewProcess", launchInNewProcess);
        XmlProperties.addProperty(appElement, "launchSchedule", launchSchedule);
        launcherElement.addContent(appElement);
    }

    private String launcherId(ConfigItem configItem) {
        return launcherIdFor(installerConfig, configItem);
    }

    public static String launcherIdFor(ProjectConfig installerConfig, ConfigItem launcher) {
        // For example, item id "42" from a merged project with short name "tools" gives
        // "tools:42", while an item of installerConfig itself gives "42". The item must be a
        // RootedConfig whose root is a ProjectConfig, or the casts throw ClassCastException.
        String id = launcher.getId();
        ProjectConfig project = (ProjectConfig)((RootedConfig)launcher).getRoot();
        // Identity comparison: only the very same project instance counts as local.
        if (project == installerConfig){
            return id;
        }
        // items from other projects are prefixed to keep their ids unique
        return project.getApplicationSettings().getShortName(true)+":"+id;
    }

    private void addMessages(BundleEntry rootEntry) throws IOException {
        BundleCache bundleCache = BundleCache.getInstance();
        // Only the bundle of the default language is added, under the fixed name MessagesDefault.
        rootEntry.addFile("MessagesDefault", new File(bundleCache.getBundlePath(bundleCache.getDefaultLanguage().getId())));
    }

    private void addLookAndFeelFiles(BundleEntry rootEntry) {
        MediaInstallerConfig project = context.getProject();
        // Native flatlaf libraries are needed only for the cross-platform look and feel. The jar
        // is added in every such case, and the native library depends on the media type and
        // architecture.
        if (project.getEffectiveLafSettings().getLookAndFeelType() == LookAndFeelType.CROSS_PLATFORM) {
            addFile(MediaCompiler.findLibFile("flatlaf.jar"), rootEntry);

            if (project instanceof ArchitectureHolder) {
                ArchitectureHolder architectureSettings = (ArchitectureHolder)project;
                // Architecture values other than these three add no native library.
                switch (architectureSettings.getArchitecture()) {
                    case ARM64:
                        addFile(MediaCompiler.findLibFile("flatlaf-windows-arm64.dll"), rootEntry);
                        break;
                    case X86_64:
                        addFile(MediaCompiler.findLibFile("flatlaf-windows-x86_64.dll"), rootEntry);
                        break;
                    case X86_32:
                        addFile(MediaCompiler.findLibFile("flatlaf-windows-x86.dll"), rootEntry);
                        break;
                }
            } else if (project instanceof MacosMediaCommon) {
                MacosMediaCommon macosMedia =
                        (MacosMediaCommon) project;
                addMacosLibs(macosMedia.getArchitecture(), rootEntry);
            } else if (project instanceof UnixInstallerFile) {
                // Unix installers also get both macOS libraries when PlatformSupport reports they
                // are needed.
                if (PlatformSupport.needsMacosLibraries(compilerContext)) {
                    addMacosLibs(Architecture.UNIVERSAL, rootEntry);
                }

                addFile(MediaCompiler.findLibFile("flatlaf-linux-x86_64.so"), rootEntry);
            }
        }
    }

    private void addFile(File lnfFile, BundleEntry rootEntry) {
        // Added at the bundle root under the file's own name.
        rootEntry.addFile(lnfFile.getName(), lnfFile);
    }

    private void addMacosLibs(Architecture macosArchitecture, BundleEntry rootEntry) {
        // UNIVERSAL adds both the arm64 and x86_64 libraries, AARCH64 or AMD64 adds one, and any
        // other value adds none.
        if (macosArchitecture == Architecture.AARCH64 || macosArchitecture == Architecture.UNIVERSAL) {
            addFile(MediaCompiler.findLibFile("flatlaf-macos-arm64.dylib"), rootEntry);
        }
        if (macosArchitecture == Architecture.AMD64 || macosArchitecture == Architecture.UNIVERSAL) {
            addFile(MediaCompiler.findLibFile("flatlaf-macos-x86_64.dylib"), rootEntry);
        }
    }

    private void addCustomCode(BundleEntry rootEntry, final Map<File, BundleEntry> installedArchivesMap) throws IOException, InterruptedException, BuildException {
        // Copied before reversing so the project's own entry list is not reordered; entries listed
        // first in the configuration are processed last.
        List<FileLocation> customCode = new ArrayList<FileLocation>(installerConfig.getInstallerGuiConfig().getCustomResources().getEntries());
        Collections.reverse(customCode);

        // With no entries, nothing is logged and the staging directory stays as created.
        if (customCode.isEmpty()) {
            return;
        }

        BuildLogger buildLogger = context.getLogger();
        buildLogger.info("Preparing custom code & resources JAR file:");

        buildLogger.pushIndent("  ");
        try {
            for (FileLocation entry : customCode) {
                if (entry instanceof CustomCodeConfig.FileEntry) {
                    addFileEntry(entry);
                } else if (entry instanceof CustomCodeConfig.DirectoryEntry2) {
                    addDirectoryEntry((CustomCodeConfig.DirectoryEntry2)entry);
                } else if (entry instanceof CustomCodeConfig.ScanDirectoryEntry) {
                    scanDirectoryEntry(rootEntry, (CustomCodeConfig.ScanDirectoryEntry)entry, installedArchivesMap);
                } else if (entry instanceof CustomCodeConfig.ArchiveEntry ||
                        (entry instanceof CustomCodeConfig.ResourceEntry)) {
                    addFromEntry(rootEntry, entry, installedArchivesMap);
                }
            }
        } finally {
            // Popped in finally so a failing entry does not leave the logger indented for later
            // output.
            buildLogger.popIndent();
        }
    }

    /**
     * Every file under customDir is zipped with '/' separators and an empty prefix into a fixed
     * user.jar in the output directory, which is then added at the bundle root.
     */
    protected final void zipUserJar(BundleEntry rootEntry) throws IOException, InterruptedException {
        final BuildLogger buildLogger = context.getLogger();
        buildLogger.info("Zipping custom code & resources JAR file");
        File file = new File(context.getOutputDir(), "user.jar");

        try (FileOutputStream zipOut = new FileOutputStream(file)) {
            ZipWriter zipBuilder = new ZipWriter(zipOut, null, compilerContext, null, null);
            FileTreeUtil.addFiles(zipBuilder, customDir, "", true, compilerContext, '/');
            // Finishes the archive before try-with-resources closes the stream.
            zipBuilder.finish();
        }
        rootEntry.addFile("user.jar", file);
    }

    private void addFileEntry(FileLocation entry) throws IOException {
        
        BuildLogger buildLogger = context.getLogger();
        buildLogger.verbose("file entry " + entry);
        buildLogger.pushIndent("  ");
        try {
            // The path is resolved against the compiler's root entry and canonicalised, then
            // copied as a class file into customDir.
            CustomCodeConfig.copyClassFile(resolveArchive(entry.resolve(context.getRootEntry()), entry.getRoot()), customDir, buildLogger);
        } finally {
            buildLogger.popIndent();
        }
    }

    private void addDirectoryEntry(CustomCodeConfig.DirectoryEntry2 entry) throws IOException {
        
        context.getLogger().verbose("directory entry " + entry.resolve("."));
        // Resolved against "." and copied recursively into customDir.
        ExcludeMatcher.copyDirectory(resolveArchive(entry.resolve("."), entry.getRoot()), customDir, true);
    }

    private void scanDirectoryEntry(BundleEntry rootEntry, CustomCodeConfig.ScanDirectoryEntry entry, final Map<File, BundleEntry> installedArchivesMap) throws IOException, InterruptedException, BuildException {
        
        context.getLogger().verbose("scan directory entry " + entry.resolve("."));
        String[] jarAndZipNames = entry.listJarAndZipNames();

        // A null name list adds nothing. Each name is resolved inside the scanned directory and
        // passed to addArchive separately, so the runtime filter and packing apply to each archive
        // on its own.
        if (jarAndZipNames != null) {
            for (String jarAndZipName : jarAndZipNames) {
                File jarFile = new File(entry.resolve(context.getRootEntry()), jarAndZipName);
                addArchive(rootEntry, jarFile.getPath(), installedArchivesMap, entry.getRoot());
            }
        }
    }

    private void addFromEntry(BundleEntry rootEntry, FileLocation entry, Map<File, BundleEntry> archiveToEntry) throws IOException, InterruptedException, BuildException {
        addArchive(rootEntry, entry.resolve("."), archiveToEntry, entry.getRoot());
    }

    /**
     * Chooses what, if anything, goes under the bundle's "user" directory for one archive, and
     * records JAR files for message scanning.
     */
    private void addArchive(BundleEntry rootEntry, String archive, Map<File, BundleEntry> installedArchivesMap, TransformableConfig tableEnvironment) throws IOException, InterruptedException, BuildException {
        File archiveFile;
        final BuildLogger buildLogger = context.getLogger();
        String name = new File(archive).getName();
        // Only ".jar" names are checked, so "i4jruntime.jar" is skipped with a warning while a
        // ".zip" with the same prefix goes through.
        if (name.endsWith(".jar") && (name.startsWith("i4jruntime") || name.startsWith("exe4jlib") || name.startsWith("install4j-runtime-"))) {
            buildLogger.warning("Archive entry " + archive + " will be ignored. These classes are always available to custom code.", "runtimeInCustomCode");
            return;
        }
        buildLogger.verbose("archive entry " + archive);
        buildLogger.pushIndent("  ");
        try {
            final File jarFile = resolveArchive(archive, tableEnvironment);
            boolean isJarArchive = jarFile.getName().endsWith(".jar");
            if (isJarArchive) {
                // Recorded before the installed-archive lookup, so its message files are read
                // however the archive is placed below.
                jarFiles.add(jarFile);
            }
            archiveFile = jarFile;
            String archiveEntryName = jarFile.getName();
            // Looked up with the canonical file returned by resolveArchive.
            BundleEntry bundleEntry = installedArchivesMap.get(jarFile);

            if (bundleEntry != null) {
                buildLogger.verbose("using installed archive");
                if (bundled) {
                    // In a bundled build the installed copy is used as is, and nothing is added
                    // under "user".
                    archiveFile = null;
                } else if (bundleEntry.isLinkable()) {
                    // With packing and a JAR, the installed entry's own file is used under a
                    // ".pack" name. Otherwise the resolved JAR is added unchanged.
                    if (packEnabled && isJarArchive) {
                        archiveEntryName += ".pack";
                        archiveFile = bundleEntry.getFile();
                    }
                    // replace the installed archive with a link file
                    File temporaryLinkFile = FileTreeUtil.createLinkFile(1, null, bundleEntry.getFile().lastModified(), context.getOutputDir());
                    // The link file takes the installed entry's place in its parent, with the same
                    // attributes and a ".i4jlnk" suffix. A non-linkable entry in an unbundled
                    // build stays in place, and the resolved archive is still added under "user".
                    BundleEntry extraContentBundle = bundleEntry.getParent();
                    extraContentBundle.addFile(bundleEntry.getName() + ".i4jlnk", temporaryLinkFile).setAttributes(bundleEntry.getAttributes());
                    bundleEntry.remove();
                }
                // Only .jar and .zip archives are registered as custom code entries, by their
                // installed target path.
                if (isJarArchive || jarFile.getName().endsWith(".zip")) {
                    archiveWriter.addCustomCodeEntry(bundleEntry.getTargetPath());
                }
            } else if (packEnabled && isJarArchive) {
                File packFile = compilerContext.getSegmenter().pack(jarFile, context.getLogger());
                // A null result falls back to the plain JAR. For example, "lib.jar" becomes
                // "lib.jar.pack" only when a pack file is produced.
                if (packFile == null) {
                    archiveFile = jarFile;
                } else {
                    archiveFile = packFile;
                    archiveEntryName += ".pack";
                }
            }

            if (archiveFile != null) {
                rootEntry.getDirectory("user").addFile(archiveEntryName, archiveFile);
            }
        } finally {
            buildLogger.popIndent();
        }
    }

    /**
     * Extracts every entry except the manifest into outputDirectory, resolving each destination to
     * a canonical path.
     */
    public static void extractZip(File zipFile, File outputDirectory, BuildLogger buildLogger) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
        Enumeration entries = zip.entries();
        File outputDirCanonical = outputDirectory.getCanonicalFile();
        loop:
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            // Backslashes are normalised first, so "META-INF\MANIFEST.MF" is skipped as well.
            if (entry.getName().replace('\\', '/').equals("META-INF/MANIFEST.MF")) {
                buildLogger.verbose("ignoring " + entry.getName());
                continue;
            }

            File destinationFile = new File(outputDirCanonical, entry.getName()).getCanonicalFile();
            // The appended separator means an entry resolving to the output directory itself, or
            // to a sibling whose name merely starts with the same text, is skipped too.
            if (!destinationFile.getPath().startsWith(outputDirCanonical.getPath() + File.separator)) {
                // skip entries that would end up outside the output directory
                continue;
            }
            if (entry.isDirectory()) {
                buildLogger.verbose("creating directory " + destinationFile.getPath());
                destinationFile.mkdirs();
            } else {
                File destinationParent = destinationFile.getParentFile();
                if (!destinationParent.exists()) {
                    buildLogger.verbose("creating parent directory " + destinationParent.getPath());
                    destinationParent.mkdirs();
                }
                File f = destinationParent;
                // Walks from the parent up to the output directory. If any ancestor is missing or
                // is a regular file (for example, one written by an earlier entry, which also
                // makes mkdirs fail), the whole entry is skipped through the labelled continue.
                while (!f.equals(outputDirCanonical)) {
                    if (!f.exists() || !f.isDirectory()) {
                        buildLogger.verbose("Excluding " + entry.getName() + " since the parent directory collided with a file");
                        continue loop;
                    }
                    f = f.getParentFile();
                }
                buildLogger.verbose("extracting " + destinationFile.getPath());
                InputStream entryIn = zip.getInputStream(entry);
                try {
                // A directory already at the destination is kept and the conflict is only logged.
                if (destinationFile.exists() && destinationFile.isDirectory()) {
                    buildLogger.verbose("Conflict between " + entry.getName() + " as a file and as a directory from different sources");
                } else {
                    ExcludeMatcher.copyStream(entryIn, destinationFile);
                }
                } finally {
                    entryIn.close();
                }
            }
        }
        } finally {
            zip.close();
        }
    }

    protected File resolveArchive(String archive, TransformableConfig tableEnvironment) throws IOException {
        // Canonicalised so the same archive written as different paths gives equal File keys for
        // the installed archive lookup.
        File archiveFile = PathUtils.resolveFile(archive, tableEnvironment);
        return archiveFile.getCanonicalFile();
    }

    /**
     * Application to run synchronously on the first launch of the chosen GUI launcher, with a
     * process choice that replaces the one in its config.
     */
    public static class StartupEntry {
        @NotNull
        private final ApplicationConfig config;
        private final boolean launchInNewProcess;

        public StartupEntry(@NotNull ApplicationConfig config, boolean launchInNewProcess) {
            this.config = config;
            this.launchInNewProcess = launchInNewProcess;
        }
    }
}
