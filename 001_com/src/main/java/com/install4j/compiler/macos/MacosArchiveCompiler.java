/*
 * Compiles a macOS single-bundle archive. The launcher whose id matches the bundle file becomes
 * the main app bundle, and every other launcher becomes a nested bundle. The class also writes
 * launchd plists for the configured agents and daemons, adds a hidden single-bundle update helper
 * launcher, and signs the contents directory when a notarizer key or ad hoc signing applies.
 * `bundleLauncher` and `guiLauncherConfig` stay null until `compileLauncher` handles the matching
 * launcher. Methods that read them, such as `prepareContent`, `getBundleName`, `getBasePath` and
 * `createLauncherConfig`, need that step to have run first.
 */
package com.install4j.compiler.macos;

import com.welneria.internal.util.ProgressRange;
import com.welneria.internal.util.StringUtils;
import com.melmedor.launcher.BuildException;
import com.melmedor.core.NameCheckException;
import com.melmedor.launcher.PathUtils;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.JreSettings;
import com.melmedor.config.Project;
import com.install4j.JreBundle;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.SymlinkArchiveEntry;
import com.install4j.stream.TarReader;
import com.install4j.archive.ByteEncoder;
import com.install4j.archive.IconFile;
import com.install4j.codesign.apple.EntitlementSigner;
import com.install4j.codesign.apple.KeyHolder;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.params.ConfigXmlWriter;
import com.install4j.compiler.platform.MacOsSingleBundleConfigurer;
import com.install4j.compiler.files.ArchiveEntryWriter;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.compiler.files.FileType;
import com.install4j.compiler.files.InstallerResourceBuilder;
import com.install4j.compiler.macos.icon.IconReader;
import com.install4j.runtime.beans.applications.ExecutionMode;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.files.FileSetRef;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.service.MacOsBundleFile;
import com.install4j.config.service.ServiceConfig;
import com.install4j.runtime.installer.platform.macos.PlistHelper;
import com.install4j.runtime.launcher.MacLauncher;
import com.install4j.runtime.launcher.integration.SingleBundleUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MacosArchiveCompiler extends MacosBundleCompiler {
    /**
     * This file name is used both for the archive entry in Contents and for the entry registered
     * with the signer.
     */
    private static final String PROVISION_PROFILE_NAME = "embedded.provisionprofile";

    /**
     * Assigned in `compileLauncher` for the main launcher and used for every Contents, Library and
     * resource path.
     */
    private MacAppBundleBuilder bundleLauncher;
    /**
     * Stays null when no launcher matches the bundle file's launcher id, and
     * `afterLaunchersCompiled` then fails the build.
     */
    private LauncherConfig guiLauncherConfig;
    /**
     * The root of the bundle tree that `createLauncher` and `addIconEntries` fill.
     * `addLauncherFiles` writes it into the archive.
     */
    private BundleEntry rootDirResolver = BundleEntry.create(this);

    public MacosArchiveCompiler(MacOsBundleFile installer, CompilerContext mediaCompiler) {
        super(installer, mediaCompiler);
    }

    public MacOsBundleFile getBundleFile() {
        return (MacOsBundleFile) super.getMacOsArchive();
    }

    @Override
    public void validate() throws BuildException, IOException {
        MacBundleBuilder.warnSingleBundleAddOn(this);
        super.validate();

    }

    @Override
    protected void prepareContent() throws IOException, BuildException, InterruptedException {
        // Service plists are written first so that their entries under the Library path already
        // exist when the signing loop below collects files.
        ByteEncoder archive = getArchiveWriter();
        MediaCompiler mediaCompiler = getMediaCompiler();

        writeServicePlists();

        KeyHolder keyHolder = mediaCompiler.getNotarizer(getBundleFile(), getLogger());
        if (keyHolder != null || MacBundleBuilder.isAdhocSigning(getMediaCompiler())) {
            String bundleLauncherContentsPath = bundleLauncher.getContentsPath();
            // The trailing slash keeps the prefix checks on whole path segments and leaves the
            // substrings relative to the contents directory.
            String contentsPrefix = bundleLauncherContentsPath + "/";
            getLogger().verbose("Signing launcher" + (keyHolder == null ? " (adhoc)" : ""));
            EntitlementSigner signingConfig = new EntitlementSigner(bundleLauncher.getContentsDirectory(),
                    getTempDir(), MacBundleBuilder.getDigestAlgorithms(this, true));
            // The `macProvisionProfile` variable overrides the bundle file's setting. An empty
            // result means no profile is embedded.
            String provisionProfile = mediaCompiler.getStringVariable("macProvisionProfile", getBundleFile().getProvisioningProfile(true));
            if (!provisionProfile.isEmpty()) {
                File file = PathUtils.resolvePath(provisionProfile, getProjectConfig());
                if (file.isFile()) {
                    archive.add(new IconFile(contentsPrefix + PROVISION_PROFILE_NAME, 0644, file));
                    signingConfig.addFile(file, PROVISION_PROFILE_NAME, EntitlementSigner.Mode.V2);
                } else {
                    // A configured profile that does not resolve to a regular file stops the
                    // build.
                    throw new BuildException("Provisioning Profile " + file + " not found.");
                }
            }
            // Registers archive files with the signer using paths relative to Contents; for
            // example, `App.app/Contents/Resources/a.icns` becomes `Resources/a.icns`. Resources
            // are registered in `BOTH` mode, while `vmoptions.txt` and Library entries use `V2`.
            for (ArchiveEntry entry : archive.getEntries()) {
                if (entry instanceof IconFile) {
                    final IconFile f = (IconFile) entry;
                    // Only entries backed by an existing regular file are registered; directory
                    // entries and generated entries without a file are skipped.
                    if (f.getFile() != null && f.getFile().isFile()) {
                        if (entry.getPath().startsWith(contentsPrefix + "Resources")) {
                            signingConfig.addFile(f.getFile(), f.getPath().substring(contentsPrefix.length()), EntitlementSigner.Mode.BOTH);
                        } else if (entry.getPath().equals(contentsPrefix + "vmoptions.txt")) {
                            signingConfig.addFile(f.getFile(), "vmoptions.txt", EntitlementSigner.Mode.V2);
                        } else if (entry.getPath().startsWith(bundleLauncher.getLibraryPath())) {
                            signingConfig.addFile(f.getFile(), f.getPath().substring(contentsPrefix.length()), EntitlementSigner.Mode.V2);
                        }
                    }
                } else if (entry instanceof SymlinkArchiveEntry) {
                    SymlinkArchiveEntry symlinkEntry = (SymlinkArchiveEntry) entry;
                    if (symlinkEntry.getPath().startsWith(contentsPrefix)) {
                        // Symlinks inside Contents are recorded with their target rather than
                        // their content.
                        signingConfig.addEntry(symlinkEntry.getPath().substring(contentsPrefix.length()), symlinkEntry.getTarget());
                    }
                }
            }
            // `addIDtoEntitlements` defaults to true only for an App Store submission that also
            // has a provisioning profile.
            File codeSignatureFile = bundleLauncher.sign(keyHolder, signingConfig, getMediaCompiler().getBooleanVariable("addIDtoEntitlements", getBundleFile().isAppStoreSubmission() && !provisionProfile.isEmpty()));
            // Stores the signed bundle's result path in the inherited `signature` field.
            signature = bundleLauncher.getResultPath();
            // The `_CodeSignature` directory entry is taken from the parent of the generated
            // `CodeResources` file and gets mode 0755; the file itself gets 0644.
            archive.add(new IconFile(contentsPrefix + "_CodeSignature", 0755, codeSignatureFile.getParentFile()));
            archive.add(new IconFile(contentsPrefix + "_CodeSignature/CodeResources", 0644, codeSignatureFile));
        }

        // The superclass runs after the signature entries are added, so they go into the archive
        // with the rest of the content.
        super.prepareContent();
    }

    @Override
    protected void addLauncherFiles() throws BuildException, IOException, InterruptedException {
        super.addLauncherFiles();

        // Writes the bundle tree built under `rootDirResolver` into the archive, after the
        // superclass has added its own launcher files.
        ArchiveEntryWriter.writeEntries(getArchiveWriter(), rootDirResolver, "", true, getContentIndex(), getMediaCompiler(), '/', getTempDir(), false);
    }

    private void writeServicePlists() throws IOException, InterruptedException {
        ByteEncoder archive = getArchiveWriter();
        for (ServiceConfig service : getBundleFile().getServices()) {
            String launchPlistDir;
            String extraXml = "";
            List<String> extraArgs = new ArrayList<>();
            // Service programs are addressed relative to the app bundle. For example, executable
            // `foo` gives `Contents/Resources/app/foo`.
            String appExecDir = "Contents/Resources/app/";
            String bundleProgram = appExecDir + service.getExecutable(true);
            switch (service) {
                case ServiceConfig.AgentConfig agent -> {
                    // Applies when a GUI launcher has the same executable path and no plain file
                    // exists at that path in the app bundle. If a nested `.app` exists there, the
                    // program points into that bundle's executable, found through its Info.plist,
                    // and gets a workspace-open argument, hidden when the agent is hidden.
                    if (getLauncherConfigs().stream().anyMatch(c -> c.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.GUI && Objects.equals(service.getExecutable(true), c.getExecutablePath(true, this, false, true))) && archive.findEntry(bundleLauncher.getAppBundleName() + "/" + bundleProgram) == null) {
                        ArchiveEntry appBundleDir = archive.findEntry(bundleLauncher.getAppBundleName() + "/" + bundleProgram + ".app");
                        if (appBundleDir != null) {
                            ArchiveEntry plist = archive.findEntry(appBundleDir.getPath() + "/Contents/Info.plist");
                            bundleProgram += ".app" + MacLauncher.getMacBundleExecutablePath((plist instanceof IconFile) ? ((IconFile) plist).getFile() : null);
                            extraArgs.add(agent.isHide() ? "__i4j_workspace_open_hidden" : "__i4j_workspace_open");
                        }
                    }
                    launchPlistDir = bundleLauncher.getLibraryPath() + "/LaunchAgents/";
                    extraArgs.addAll(StringUtils.splitArguments(agent.getArguments(true)));
                    // Agents are limited to the Aqua session type and placed under `LaunchAgents`,
                    // and their configured arguments are split and appended.
                    extraXml = "    <key>LimitLoadToSessionType</key>\n    <string>Aqua</string>\n";
                }
                case ServiceConfig.DaemonConfig daemon -> {
                    launchPlistDir = bundleLauncher.getLibraryPath() + "/LaunchDaemons/";
                    // A daemon whose executable matches a SERVICE launcher gets the
                    // `start-launchd` argument.
                    if (getLauncherConfigs().stream().anyMatch(c -> c.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.SERVICE && Objects.equals(service.getExecutable(true), c.getExecutablePath(true, this, false, true)))) {
                        extraArgs.add("start-launchd");
                    }
                }
            }

            // Each service gets its own temporary plist in the temp dir, which is then added to
            // the archive under its identifier.
            File pListFile = File.createTempFile("service", ".plist", getTempDir());
            try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pListFile), StandardCharsets.UTF_8))) {
                w.println("""
                        <?xml version="1.0" encoding="UTF-8"?>
                        <!DOCTYPE plist PUBLIC "-//Apple Computer//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
                        <plist version="1.0">
                        <dict>
                            <key>Label</key>
                            <string>""" + PlistHelper.quoteCharacters(service.getIdentifier(true)) + "</string>\n"
                        + extraXml +
                        "    <key>BundleProgram</key>\n" +
                        "    <string>" + PlistHelper.quoteCharacters(bundleProgram) + "</string>");
                // `ProgramArguments` is written only when extra arguments exist. Its first element
                // repeats the program path, as launchd expects argv[0].
                if (!extraArgs.isEmpty()) {
                    w.println("    <key>ProgramArguments</key>\n" +
                            "    <array>\n" +
                            "        <string>" + PlistHelper.quoteCharacters(bundleProgram) + "</string>");
                    for (String extraArg : extraArgs) {
                        w.println("        <string>" + PlistHelper.quoteCharacters(extraArg) + "</string>");
                    }
                    w.println("    </array>");
                }
                // The job starts when loaded (`RunAtLoad`) and is not restarted after it exits
                // (`KeepAlive` false).
                w.println("""
                            <key>KeepAlive</key>
                            <false/>
                            <key>RunAtLoad</key>
                            <true/>
                        </dict>
                        </plist>""");
            }

            // The Library and launch-plist directories are added as directory entries along with
            // each plist file.
            archive.add(new IconFile(bundleLauncher.getLibraryPath(), FileType.DIRECTORY, getTempDir()));
            archive.add(new IconFile(launchPlistDir, FileType.DIRECTORY, getTempDir()));
            archive.add(new IconFile(launchPlistDir + service.getIdentifier(true) + ".plist", FileType.FILE, pListFile));
        }
    }

    @Override
    protected void compileLauncher(LauncherConfig launcherConfig, ProgressRange progressListener,
                                   List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws BuildException, InterruptedException, IOException {
        final KeyHolder keyHolder = getMediaCompiler().getNotarizer(getBundleFile(), getLogger());
        // `guiLauncherConfig` is set before `getBundleName` runs, because `getBundleName` reads
        // it.
        if (Objects.equals(getBundleFile().getLauncherId(), launcherConfig.getId())) {
            guiLauncherConfig = launcherConfig;
            bundleLauncher = MacBundleBuilder.createLauncher(getBundleName(true), getBundleName(false), launcherConfig,
                    this, rootDirResolver, true, MacBundleKind.LAUNCHER);
            if (getBundleFile().isAppStoreSubmission()) {
                checkAppStoreIcons();
            }
            addCreatedFile(bundleLauncher.getExecutableFile());
        } else {
            // Non-main launchers become separate installer bundles and are signed with the same
            // notarizer key holder.
            addCreatedFile(MacBundleBuilder.createInstallerBundle(launcherConfig, this, keyHolder, vmOptionsFileNames, externalLauncherPaths));
        }
    }

    private void checkAppStoreIcons() {
        File iconFile = bundleLauncher.getIconFile();
        if (iconFile != null && iconFile.isFile()) {
            try {
                List<IconReader.IconEntry> iconEntries = IconReader.read(iconFile);
                // Warns if either the plain 512 icon or the retina 512 icon is missing from the
                // icon file. Read errors are printed and do not stop the build.
                if (iconEntries.stream().noneMatch(i -> i.size == 512 && !i.retina) ||
                        iconEntries.stream().noneMatch(i -> i.size == 512 && i.retina)) {
                    getLogger().warning("The App Store requires a 512x512 and a 512x512@x2 icon.", "macosAppStoreLargerIcon");
                }
            } catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
    }

    @Override
    protected List<String> getRequiredJreNames() {
        // Both the JRE bundle's Home directory and a nested `jre` directory inside it are offered
        // as JRE locations.
        String jreDir = "../jre.bundle/Contents/Home";
        return Arrays.asList(jreDir, jreDir + "/jre");
    }

    private String getBundleName(boolean expandVars) {
        if (guiLauncherConfig.isConfigured()) {
            return guiLauncherConfig.getExecutableName(expandVars, true);
        } else {
            // Without a configured launcher, the application's full name is used, with ':'
            // replaced by a space and '\' and '/' replaced by '-'. For example, "Acme: Tools/Pro"
            // becomes "Acme  Tools-Pro".
            return getMediaCompiler().getProjectConfig().getApplicationSettings().getFullName(true).replace(':', ' ').replace('\\', '-').replace('/', '-');
        }
    }

    @Override
    protected InstallerResourceBuilder.StartupEntry createWriterOptions() throws IOException, BuildException {
        MacOsBundleFile project = getBundleFile();
        String setupName = project.getSetupAppId();
        // With no setup app id and setup execution off, no startup entry is created.
        if (!project.isExecuteSetupApp() && setupName.isEmpty()) {
            // this bundle is not used as an installer
            return null;
        }
        ApplicationConfig application = findInstallerApplication(setupName, "Setup");
        // Returns null when no matching installer application is found.
        return application == null ? null : new InstallerResourceBuilder.StartupEntry(application, project.isSetupLaunchInNewProcess());
    }

    @Override
    protected ConfigXmlWriter createInstallerBuilder() throws BuildException {
        return new MacOsSingleBundleConfigurer(this);
    }

    @Override
    protected TarReader.NameMapper createJreFileFilter(JreBundle reportable) throws BuildException {
        TarReader.NameMapper jreFilter = super.createJreFileFilter(reportable);
        // Only when notarizing, names ending in "jar.pack" are rejected before the superclass
        // filter runs.
        if (getMediaCompiler().getNotarizer(getBundleFile(), getLogger()) != null) {
            return jarFile -> {
                if (jarFile.endsWith("jar.pack")) {
                    throw new NameCheckException("JRE for signed macOS single bundle archive cannot contain packed jars");
                }
                return jreFilter.check(jarFile);
            };
        } else {
            return jreFilter;
        }
    }

    @Override
    public boolean supportsFeature(FileSetRef fileSet) {
        // Adds support for file sets whose path is exactly `${installer:sys.macBundleRootDir}`.
        return super.supportsFeature(fileSet) || isBundleRootDir(fileSet);
    }

    private boolean isBundleRootDir(FileSetRef fileSet) {
        return fileSet.getPath(true).equals("${installer:sys.macBundleRootDir}");
    }

    @Override
    protected String getJrePath() {
        // For a bundle named "App", this gives "App.app/Contents/Resources/jre.bundle/".
        return getContentsPath() + "Resources/jre.bundle/";
    }

    private String getContentsPath() {
        return getBundleName(true) + ".app/Contents/";
    }

    @Override
    protected String getBasePath() {
        // Appends a slash only when the resources path lacks one.
        return bundleLauncher.getAppResourcesPath() +
                (bundleLauncher.getAppResourcesPath().endsWith("/") ? "" : "/");
    }

    @Override
    protected String getMediaBasePath(FileSetRef fileSet) {
        if (fileSet != null && isBundleRootDir(fileSet)) {
            // File sets targeting the bundle root directory use the app resources path as written,
            // without adding a slash.
            return bundleLauncher.getAppResourcesPath();
        } else {
            return super.getMediaBasePath(fileSet);
        }
    }

    @Override
    protected void compileLaunchers(ProgressRange progressListener, List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws BuildException, InterruptedException, IOException {
        // Compiles the update helper after the regular launchers and then appends it to the
        // launcher list.
        super.compileLaunchers(progressListener, vmOptionsFileNames, externalLauncherPaths);

        LauncherConfig updateHelperConfig = new LauncherConfig(getProjectConfig());
        updateHelperConfig.setName("single_bundle_update_helper");
        updateHelperConfig.setUpdateExecutionMode(ExecutionMode.NONE);

        Project settings = updateHelperConfig.getSettings();
        ExecutableSettings executableSettings = settings.getExecutableSettings();
        // The helper is a single-instance console launcher without a wrapper. It runs with ".." as
        // its working directory and ".install4j" as its temp directory, and it relaunches on exit.
        executableSettings.setSingleInstance(true);
        executableSettings.setWorkingDirectory("..");
        executableSettings.setTempDirectory(".install4j");
        executableSettings.setExecutableType(ExecutableType.CONSOLE);
        executableSettings.setName("singleBundleAutoUpdater");
        executableSettings.setUseWrapper(false);

        JreSettings updateJre = settings.getJreSettings();
        updateJre.setMainClass(SingleBundleUpdater.class.getName());
        // Caps the heap at 100 MB, and `apple.awt.UIElement` keeps the helper out of the Dock.
        updateJre.setVmOptions("-Xmx100m -Dapple.awt.UIElement=true");
        updateJre.setRelaunchOnExit(true);
        ConfigPathResolver.applyPaths(getProjectConfig(), settings);
        compileLauncher(updateHelperConfig, progressListener, vmOptionsFileNames, externalLauncherPaths);
        getLauncherConfigs().add(updateHelperConfig);
    }

    @Override
    protected void afterLaunchersCompiled() throws BuildException {
        if (guiLauncherConfig == null) {
            throw new BuildException("no GUI launcher selected");
        }
    }

    public boolean shouldBundleLaunchers() {
        // `bundleApplicationLaunchers` defaults to true, except for App Store submissions.
        return getMediaCompiler().getBooleanVariable("bundleApplicationLaunchers", !getBundleFile().isAppStoreSubmission());
    }

    @Override
    protected LauncherConfig createLauncherConfig(ApplicationConfig application) throws IOException {
        LauncherConfig launcherConfig = super.createLauncherConfig(application);
        // Unbundled launchers run as console launchers inside the main bundle and get a Dock icon
        // through VM options. This requires `bundleLauncher` to be set.
        if (!shouldBundleLaunchers()) {
            Project settings = launcherConfig.getSettings();
            settings.getExecutableSettings().setExecutableType(ExecutableType.CONSOLE);
            BundleEntry bundleRoot = rootDirResolver.resolve(bundleLauncher.getAppDirectory());
            BundleEntry entry = MacBundleBuilder.addIconEntries(application, bundleRoot, this);
            JreSettings jre = settings.getJreSettings();
            StringBuilder sb = new StringBuilder();
            sb.append("-Dapple.awt.UIElement=true ");
            // The icon path is made relative to the bundle root and prefixed with the app root
            // variable. For example, root "R" and entry "R/icons/a.icns" give
            // `"-Xdock:icon=${launcher:sys.appRootDir}/icons/a.icns"`.
            sb.append("\"-Xdock:icon=${launcher:sys.appRootDir}").append(entry.getPath().substring(bundleRoot.getPath().length())).append("\"");
            // Existing VM options are kept and placed after the added ones.
            if (!jre.getVmOptions(false).isEmpty()) {
                sb.append(' ');
                sb.append(jre.getVmOptions(false));
            }
            jre.setVmOptions(sb.toString());
        }
        return launcherConfig;
    }

    @Override
    public String getOutputId() {
        // The output id is the bundle identifier written to the main bundle's Info.plist.
        return bundleLauncher.getInfoPlistBundleIdentifier();
    }

    @Override
    public boolean isSingleBundle() {
        return true;
    }

    /**
     * These accessors all return the same `MacOsBundleFile` object.
     */
    @Override
    public MacOsBundleFile getMacOsArchive() {
        return getBundleFile();
    }

    @Override
    public MacOsBundleFile getMacConfig() {
        return getBundleFile();
    }

    @Override
    public MediaInstallerConfig getMediaInstallerConfig() {
        return getBundleFile();
    }

    @Override
    public MediaInstallerConfig getProject() {
        return getBundleFile();
    }
}
