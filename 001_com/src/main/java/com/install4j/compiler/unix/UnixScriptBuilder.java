/*
 * Builds the shell scripts that Unix package formats run on install and uninstall, collecting them
 * in shared StringBuffers until prepareContent hands them to the archive writer. Launcher handling
 * appends to installCommands and uninstallCommands: /usr/local/bin links, service setup through
 * systemd or an init.d link, and desktop menu entries. prepareContent then adds the configured
 * user scripts and installer apps and merges uninstallCommands into the uninstall script. It then
 * lets the subclass's finishScripts wrap installCommands into the install script. Every fragment
 * refers to $I4J_INSTALL_LOCATION, so a subclass's appendPrologue output must precede it in each
 * buffer.
 */
package com.install4j.compiler.unix;

import com.melmedor.config.ExecutableType;
import com.melmedor.launcher.BuildException;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.ConfigSerializer;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.compiler.files.FileListUtils;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.platform.SetupType;
import com.install4j.config.installer.PackageArchiveFile;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.applications.ApplicationWithPath;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.install4j.runtime.installer.helper.MenuHelper;
import com.install4j.runtime.installer.platform.unix.DesktopFile;
import com.install4j.runtime.installer.platform.unix.ServiceFile;
import com.install4j.runtime.installer.platform.unix.UnixConfigFile;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.ScriptArchiveStream;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UnixScriptBuilder extends UnixInstallerBuilder {

    private static final String PLATFORM_NAME = "linux";

    /**
     * This is shell text, not a Java path: $I4J_INSTALL_LOCATION is expanded only when the script
     * runs, after the prologue has set it.
     */
    protected static final String JRE_DIR = "$I4J_INSTALL_LOCATION/jre";
    protected static final String JRE_LIB_DIR = JRE_DIR + "/lib";

    /**
     * These four hold the script bodies passed to the archive writer. The two command buffers
     * below are fragments: prepareContent merges uninstallCommands, and finishScripts merges
     * installCommands.
     */
    protected final StringBuffer preInstallScript = new StringBuffer();
    protected final StringBuffer installScript = new StringBuffer();
    protected final StringBuffer uninstallScript = new StringBuffer();
    protected final StringBuffer postUninstallScript = new StringBuffer();

    protected final StringBuffer uninstallCommands = new StringBuffer();
    protected final StringBuffer installCommands = new StringBuffer();

    public UnixScriptBuilder(PackageArchiveFile mediaConfig, CompilerContext context) {
        super(mediaConfig, context);
    }

    /**
     * Removes one trailing slash only, e.g. "/opt/app/" becomes "/opt/app"; a null argument throws
     * NullPointerException.
     */
    protected static String stripTrailingSlash(String s) {
        if (s.endsWith("/")) {
            return s.substring(0, s.length()-1);
        }
        return s;
    }

    public PackageArchiveFile getUnixConfig() {
        return (PackageArchiveFile)super.getMediaConfig();
    }

    @Override
    protected void prepareContent() throws IOException, BuildException, InterruptedException {
        // The cast requires the writer to be a ScriptArchiveStream; any other writer throws
        // ClassCastException here.
        ScriptArchiveStream archiveWriter = (ScriptArchiveStream) getArchiveWriter();
        getIncludedComponentIds();
        PackageArchiveFile unixPackageConfig = getUnixConfig();
        // The configured post-install script and app go into installCommands, so they run wherever
        // finishScripts places those commands, e.g. in the RPM post-transaction script when a
        // package is replaced.
        installCommands.append(ConfigSerializer.serialize(unixPackageConfig.getPostInstallScript()));
        if (unixPackageConfig.getSetupType() == SetupType.INSTALLER_APPS) {
            installCommands.append(runInstallerApp(unixPackageConfig.getPostInstallAppId(), "Post install", ""));
            // The pre-uninstall app is added before the configured pre-uninstall script and the
            // uninstall commands, so it runs while the installation is still complete.
            uninstallScript.append(runInstallerApp(unixPackageConfig.getPreUninstallAppId(), "Pre uninstall", "-Dinstall4j.packageUninstall=true"));
        }
        uninstallScript.append(ConfigSerializer.serialize(unixPackageConfig.getPreUninstallScript()));
        // uninstallCommands is copied at this point; anything appended to it later never reaches
        // the uninstall script.
        uninstallScript.append("\n").append(uninstallCommands);
        postUninstallScript.append(ConfigSerializer.serialize(unixPackageConfig.getPostUninstallScript()));

        // finishScripts runs only after all fragments are in place, because it closes open shell
        // blocks and appends the final exit lines.
        finishScripts();
        archiveWriter.setInstallScript(installScript.toString());
        archiveWriter.setUninstallScript(uninstallScript.toString());
        archiveWriter.setPostUninstallScript(postUninstallScript.toString());
        String preInstallContent = ConfigSerializer.serialize(unixPackageConfig.getPreInstallScript());
        // A pre-install script is set only when there is content, from the configured script or
        // from the subclass, e.g. the RPM jre/lib cleanup.
        if (!preInstallContent.isEmpty() || !preInstallScript.isEmpty()) {
            archiveWriter.setPreInstallScript(preInstallContent + "\n" + preInstallScript);
        }
        super.prepareContent();
    }

    protected void appendToScripts(String appendix) {
        appendPrologue(installScript, true);
        appendPrologue(uninstallScript, true);
        appendPrologue(postUninstallScript, false);
        uninstallScript.append(appendix);
        postUninstallScript.append(appendix);
    }

    /**
     * Returns "" when no application is configured for appId. Otherwise the app must allow
     * unattended mode and have an executable path, and a custom app must create an executable, or
     * a BuildException stops the build. The extra arguments follow -q.
     */
    @NotNull
    private String runInstallerApp(@Nullable String appId, @NotNull String logName, @NotNull String ignoredAppArgs) throws IOException, BuildException {
        ApplicationConfig applicationConfig = findInstallerApplication(appId, logName);
        if (applicationConfig == null) {
            return "";
        }

        Application app = (Application) applicationConfig.getOrInstantiateBean();
        boolean allowUnattended = app.isAllowUnattended();

        if (!allowUnattended || !(app instanceof ApplicationWithPath)) {
            throw new BuildException(logName + " installer application is not allowed to run unattended.");
        }

        if (app instanceof CustomApplication && !((CustomApplication) app).isCreateExecutable()) {
            throw new BuildException("Executable creation must be configured for " + logName + " installer application.");
        }

        StringBuilder command = new StringBuilder("\"$I4J_INSTALL_LOCATION/");
        File executableDirectory = ((ApplicationWithPath) app).getExecutableDirectory();
        // Null or blank means the .install4j folder, "." means the install root, and any other
        // path is used relative to the root with backslashes turned into slashes. For example,
        // "bin\tools" with executable "setup" gives "$I4J_INSTALL_LOCATION/bin/tools/setup" -q.
        if (executableDirectory == null || executableDirectory.getPath().trim().isEmpty()) {
            command.append(".install4j/");
        } else if (!executableDirectory.getPath().trim().equals(".")) {
            String path = executableDirectory.getPath().replace('\\', '/');
            command.append(path);
            if (!path.endsWith("/")) {
                command.append("/");
            }
        }
        command.append(((ApplicationWithPath) app).getExecutableName()).append("\" -q");
        if (!ignoredAppArgs.isEmpty()) {
            command.append(" ").append(ignoredAppArgs);
        }

        command.append("\n");
        return command.toString();
    }

    /**
     * Emits shell for a bundled JRE. The install script unpacks its pack200 jars and builds the
     * class data sharing archive. uninstallCommands deletes the jars and classes.jsa files created
     * at install time. Post-uninstall deletes jre/lib, then the jre and install directories.
     */
    protected void getIncludedComponentIds() {
        installScript.append("\n");
        appendJarUnpack(installScript, "bin/unpack200 \"$pack_file\" \"$jar_file\"", "bin/java -Xshare:dump");
        appendJarUnpack(uninstallCommands, "rm \"$jar_file\"", "find \"$I4J_INSTALL_LOCATION/jre/lib\" -type f -name 'classes.jsa' -exec rm -f {} +");
        postUninstallScript.append("\n");
        // rmdir succeeds only on empty directories, so jre and the install location stay in place
        // when anything else remains; errors are discarded.
        postUninstallScript.append("if [ -d \"" + JRE_LIB_DIR + "\" ]; then\n");
        postUninstallScript.append("  rm -Rf \"" + JRE_LIB_DIR + "\" >/dev/null 2>&1\n");
        postUninstallScript.append("  rmdir \"" + JRE_DIR + "\" >/dev/null 2>&1\n");
        postUninstallScript.append("  rmdir \"$I4J_INSTALL_LOCATION\" >/dev/null 2>&1\n");
        postUninstallScript.append("fi\n");
    }

    private static void appendJarUnpack(StringBuffer buffer, String unpackCommand, String dumpCommand) {
        buffer.append("if [ -d \"" + JRE_LIB_DIR + "\" ]; then\n");
        // The loops and commands use paths relative to the JRE directory, so the caller's working
        // directory is saved here and restored at the end.
        buffer.append("  old_pwd200=`pwd`\n");
        buffer.append("  cd \"" + JRE_DIR + "\"\n");
        appendPackLoop(buffer, "lib", unpackCommand);
        appendPackLoop(buffer, "lib/ext", unpackCommand);
        // The dump command runs once, after both lib and lib/ext are processed.
        buffer.append("  " + dumpCommand + " >/dev/null 2>&1\n");
        buffer.append("  cd \"$old_pwd200\"\n");
        buffer.append("fi\n");
    }

    private static void appendPackLoop(StringBuffer buffer, String dir, String command) {
        // When a directory has no .jar.pack files, the glob stays literal, and the -f test below
        // skips it.
        buffer.append("  for pack_file in " + dir + "/*.jar.pack\n");
        buffer.append("  do\n");
        buffer.append("    if [ -f \"$pack_file\" ]; then\n");
        // ${pack_file%?????} drops the last five characters, ".pack", e.g. lib/rt.jar.pack becomes
        // lib/rt.jar.
        buffer.append("      jar_file=\"${pack_file%?????}\"\n");
        buffer.append("      " + command + " > /dev/null 2>&1\n");
        buffer.append("    fi\n");
        buffer.append("  done\n");
    }

    @Override
    protected void prepareScriptFiles(LauncherConfig launcherConfig) {
        super.prepareScriptFiles(launcherConfig);

        // Launchers excluded from the menu get no /usr/local/bin link.
        if (launcherConfig.isExcludeFromMenu()) {
            return;
        }

        // ln -sf into a directory names the link after the target's last path element, so
        // uninstall removes that base name. For example, "bin/myapp/" gives archivePath
        // "bin/myapp" and the link /usr/local/bin/myapp.
        String archivePath = ConfigPathResolver.resolvePath(launcherConfig, null).replace('\\', '/');
        if (archivePath.endsWith("/")) {
            archivePath = archivePath.substring(0, archivePath.length()-1);
        }
        String baseName = archivePath;
        int slashIdx = baseName.lastIndexOf('/');
        if (slashIdx>-1) {
            baseName = baseName.substring(slashIdx+1);
        }
        installCommands.append("ln -sf \"$I4J_INSTALL_LOCATION/"+archivePath+"\" /usr/local/bin/\n");
        uninstallCommands.append("rm \"/usr/local/bin/"+ baseName +"\" 2>/dev/null\n");
    }

    @Override
    protected void writeResource(LauncherConfig launcherConfig) throws IOException, BuildException, InterruptedException {
        super.writeResource(launcherConfig);
        // Setup types other than DEFAULT get no launcher links, services or menu entries here.
        if (getUnixConfig().getSetupType()!=SetupType.DEFAULT)
            return;

        addLauncherScripts(launcherConfig);
    }

    private void addLauncherScripts(LauncherConfig launcherConfig) throws IOException, BuildException, InterruptedException {
        LauncherConfig launcher = launcherConfig;
        String executableName = ConfigPathResolver.resolvePath(launcherConfig, null);
        // Launchers resolved under .install4j get no links, services or menu entries.
        if (!executableName.startsWith(".install4j")) {
            if (launcher.getSettings().getExecutableSettings().getExecutableType()== ExecutableType.SERVICE) {
                // Each pair of properties, the global one and the per-launcher one keyed by
                // displayed id, must both be true; both default to true.
                boolean useSystemD = getCompilerContext().getBooleanProperty("useSystemd", true) && getCompilerContext().getBooleanProperty("useSystemd." + launcherConfig.getDisplayedId(), true);
                if (getCompilerContext().getBooleanProperty("archiveDaemonInstallation", true) && getCompilerContext().getBooleanProperty("archiveDaemonInstallation." + launcherConfig.getDisplayedId(), true)) {
                    // The daemon name defaults to the executable name and names both the init.d
                    // link and the systemd unit file.
                    String daemonName =  getCompilerContext().getStringProperty("archiveDaemonName." + launcherConfig.getDisplayedId(), launcher.getExecutableName(true, false));
                    // systemd is used only when systemctl is installed and /run/systemd/system
                    // exists, which is the case only when systemd is the running init; otherwise
                    // the script falls back to the init.d link.
                    String serviceGuard = "if [ -f /usr/bin/systemctl ] && [ -d /etc/systemd/system ] && [ -d /run/systemd/system ]; then\n";

                    String launcherPath = "\"$I4J_INSTALL_LOCATION/"+executableName+"\"";
                    String initLinkPath = "\"/etc/init.d/" + daemonName + "\"";

                    String createInitSymLink = "ln -sf " + launcherPath + " " + initLinkPath + " 2>/dev/null\n";
                    String delInitSymLinkCommand = "rm " + initLinkPath + " 2>/dev/null\n";

                    String systemdFilePath = "\"/etc/systemd/system/" + daemonName + ".service\"";

                    if (useSystemD) {
                        installCommands.append(serviceGuard);
                        // An init.d link still pointing at this launcher has its service stopped
                        // and the link removed before the unit is written, so the service is not
                        // managed twice.
                        installCommands.append("initdLinkDest=`readlink " + initLinkPath + "`\n");
                        installCommands.append("if [ \"$initdLinkDest\" = " + launcherPath + " ]; then\n");
                        installCommands.append("/usr/bin/systemctl --no-ask-password stop --quiet \"" + daemonName + "\" 2>/dev/null\n");
                        installCommands.append(delInitSymLinkCommand);
                        installCommands.append("fi\n\n");
                        installCommands.append("systemdVersionOutput=`/usr/bin/systemctl --version`\n");
                        // expr takes the first number after "systemd" in the version output, e.g.
                        // "systemd 245 (+PAM)" gives 245. When nothing matches, the value is empty
                        // and becomes 0, so the -gt test below still gets a number.
                        installCommands.append("systemdVersion=`expr \"$systemdVersionOutput\" : '.*systemd \\([0-9][0-9]*\\).*'`\n");
                        installCommands.append("if [ \"W$systemdVersion\" = \"W\" ]; then\n");
                        installCommands.append("  systemdVersion=\"0\"\n");
                        installCommands.append("fi\n\n");
                        // Versions above 239 get the unit built with systemd true and older ones
                        // the variant built with false; both are written to the same path.
                        installCommands.append("if [ \"$systemdVersion\" -gt 239 ]; then\n");

                        appendServiceFile(launcherConfig, launcherPath, systemdFilePath, true);

                        installCommands.append("else\n");
                        appendServiceFile(launcherConfig, launcherPath, systemdFilePath, false);

                        installCommands.append("fi\n\n");
                        // daemon-reload makes systemd read the new or changed unit before it is
                        // enabled and started.
                        installCommands.append("/usr/bin/systemctl --no-ask-password daemon-reload 2>/dev/null\n");
                        if (launcherConfig.isUnixAutoStart()) {
                            installCommands.append("/usr/bin/systemctl --no-ask-password enable --quiet \"" + daemonName + "\" 2>/dev/null\n");
                            installCommands.append("/usr/bin/systemctl --no-ask-password start --quiet \"" + daemonName + "\" 2>/dev/null\n");
                        }

                        installCommands.append("else\n");
                        installCommands.append(createInitSymLink);
                        installCommands.append("fi\n");
                    } else {
                        installCommands.append(createInitSymLink);
                    }

                    // With systemd running, uninstall stops and disables the unit and removes its
                    // file and the copies under .install4j; otherwise it removes the init.d link.
                    if (useSystemD) {
                        uninstallCommands.append(serviceGuard);
                        uninstallCommands.append("/usr/bin/systemctl --no-ask-password stop --quiet \"" + daemonName + "\" 2>/dev/null\n");
                        uninstallCommands.append("/usr/bin/systemctl --no-ask-password disable --quiet \"" + daemonName + "\" 2>/dev/null\n");
                        uninstallCommands.append("rm " + systemdFilePath + " 2>/dev/null\n");
                        uninstallCommands.append("rm \"$I4J_INSTALL_LOCATION/.install4j/" + daemonName + ".service\" 2>/dev/null\n");
                        uninstallCommands.append("rm \"$I4J_INSTALL_LOCATION/.install4j/systemd_nolinks\" 2>/dev/null\n");
                        uninstallCommands.append("else\n");
                        uninstallCommands.append(delInitSymLinkCommand);
                        uninstallCommands.append("fi\n");
                    }
                    // The launcher's own stop command runs in every case, after the systemd
                    // removal when systemd is used.
                    uninstallCommands.append("\"$I4J_INSTALL_LOCATION/"+executableName+"\" stop 1>/dev/null 2>/dev/null\n");

                    // The reload after the unit file is deleted makes systemd drop the removed
                    // unit.
                    if (useSystemD) {
                        uninstallCommands.append(serviceGuard);
                        uninstallCommands.append("/usr/bin/systemctl --no-ask-password daemon-reload 2>/dev/null\n");
                        uninstallCommands.append("fi\n");
                    } else {
                        uninstallCommands.append(delInitSymLinkCommand);
                    }
                }
            } else {
                if (!launcherConfig.isExcludeFromMenu()) {
                    installCommands.append("ln -sf \"$I4J_INSTALL_LOCATION/"+executableName+"\" /usr/local/bin/\n");
                    uninstallCommands.append("rm \"/usr/local/bin/"+launcher.getExecutableName(true, false)+"\" 2>/dev/null\n");
                }
            }

            // GUI launchers also get a desktop menu entry unless they are excluded from the menu.
            if (launcher.getSettings().getExecutableSettings().getExecutableType()== ExecutableType.GUI && !launcherConfig.isExcludeFromMenu()) {
                String menuName = launcherConfig.getMenuName(true);
                // An empty menu name falls back to the configured launcher name.
                if (menuName.isEmpty()) {
                    menuName = launcherConfig.getConfiguredName(true);
                }
                DesktopFile file = new DesktopFile(menuName, "/bin/sh \"$I4J_INSTALL_LOCATION/" + executableName + "\" %U");
                file.addToMain("StartupWMClass", getLauncherSupport().getStartupWmClass(launcherConfig));
                // A configured icon is packed as .install4j/<executable>.png with mode 0644, and
                // the desktop file refers to it by path.
                File launcherIcon = FileListUtils.getLastFile(launcherConfig);
                if (launcherIcon != null) {
                    String archiveEntry = ".install4j/" + launcher.getExecutableName(true, false) + ".png";
                    getArchiveWriter().addEntry(new FileArchiveEntry(resolvePath(archiveEntry), 0644, launcherIcon));
                    file.addToMain("Icon", "$I4J_INSTALL_LOCATION/" + archiveEntry);
                }
                String desktopFilePath = "\"$I4J_INSTALL_LOCATION/.install4j/" + MenuHelper.getRelativeDesktopFileName(getUnixConfig().getInstallDir(true), launcher.getExecutableName(true, false)) + ".desktop\"";
                file.addContent(launcherConfig.getDesktopFile().getContent(true));
                // The desktop file is not packed; the install script writes it, so its quoted
                // path, which holds $I4J_INSTALL_LOCATION, is resolved on the target.
                writeConfigFile(installCommands, file, desktopFilePath);
                installCommands.append(desktopMenuCommand("install", desktopFilePath));

                uninstallCommands.append(desktopMenuCommand("uninstall", desktopFilePath));
                uninstallCommands.append("rm " + desktopFilePath + " 2>/dev/null\n");

                // With topLevelDesktopFiles, true by default, an executable copy of the desktop
                // file is also placed in the install root and removed on uninstall.
                if (getCompilerContext().getBooleanProperty("topLevelDesktopFiles", true)) {
                    String desktopTopLevelFilePath = "\"$I4J_INSTALL_LOCATION/" + launcher.getExecutableName(true, false) + ".desktop\"";
                    installCommands.append("cp " + desktopFilePath + " " + desktopTopLevelFilePath + "\n");
                    installCommands.append("chmod +x " + desktopTopLevelFilePath + "\n");

                    uninstallCommands.append("rm " + desktopTopLevelFilePath + " 2>/dev/null\n");
                }
            }
        }
    }

    private void appendServiceFile(LauncherConfig launcherConfig, String launcherPath, String systemdFilePath, boolean systemd) {
        ServiceFile serviceFile = ServiceFile.createForServiceLauncher(launcherPath, launcherConfig.getConfiguredName(true), systemd);
        serviceFile.addContent(launcherConfig.getServiceFile().getContent(true));
        writeConfigFile(installCommands, serviceFile, systemdFilePath);
    }

    /**
     * Prints the config file into memory through EscapingQuoteWriter, then appends a shell line
     * that writes the text to filePath with echo -e when the script runs. The -e flag turns
     * backslash escapes in the text into characters.
     */
    private static void writeConfigFile(StringBuffer buffer, UnixConfigFile configFile, String filePath) {
        StringWriter stringWriter = new StringWriter();
        try(EscapingQuoteWriter writer = new EscapingQuoteWriter(stringWriter)) {
            configFile.print(writer);
        }
        buffer.append("/bin/echo -e \"");
        buffer.append(stringWriter.getBuffer());
        buffer.append("\" > " + filePath + "\n");
    }

    @NotNull
    private static String desktopMenuCommand(String mode, String desktopFilePath) {
        // --mode system registers the menu entry for all users; errors are discarded.
        return "xdg-desktop-menu " + mode + " --mode system " + desktopFilePath + " 2>/dev/null\n";
    }
    protected abstract boolean writeExternalResources();

    /**
     * installCommands reaches the install script only through implementations of this method; they
     * also close the blocks opened by appendPrologue callers and add the final exits.
     */
    protected abstract void finishScripts();

    /**
     * Implementations must set I4J_INSTALL_LOCATION; the flag requests a cd into it.
     */
    protected abstract void appendPrologue(StringBuffer buffer, boolean createInstallDir);

    @Override
    public String getPlatformSuffix() {
        return PLATFORM_NAME;
    }

    @Override
    public MediaInstallerConfig getMediaConfig() {
        return getUnixConfig();
    }

    public MediaInstallerConfig getBaseConfig() {
        return getUnixConfig();
    }
}
