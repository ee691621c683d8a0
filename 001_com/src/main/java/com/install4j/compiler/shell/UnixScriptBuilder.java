/*
 * Builds the shell command text for Linux installer packages by collecting snippets in several
 * StringBuffers while the build runs. The launcher hooks add `/usr/local/bin` symlinks, service
 * registration through systemd or `/etc/init.d`, and desktop menu entries. `generateScript` then
 * adds the project's custom scripts and the unattended installer-application runs, and hands the
 * buffers to a `ScriptOutput` before the superclass generation. Subclasses supply the platform
 * commands and the phase markers that `appendScriptCommand` puts in front of its command.
 */
package com.install4j.compiler.shell;

import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.launcher.BuildException;
import com.install4j.archive.IconFile;
import com.install4j.packaging.ScriptOutput;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.CustomScriptSupport;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.compiler.files.FileListUtils;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.PostInstallAction;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.applications.ApplicationWithPath;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.install4j.runtime.installer.helper.MenuHelper;
import com.install4j.runtime.installer.platform.unix.DesktopFile;
import com.install4j.runtime.installer.platform.unix.ServiceFile;
import com.install4j.runtime.installer.platform.unix.UnixConfigFile;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UnixScriptBuilder extends ScriptBuilder {
    protected static final String JRE_DIR = "$I4J_INSTALL_LOCATION/jre";
    protected static final String JRE_LIB_DIR = JRE_DIR + "/lib";
    /**
     * Shell text appended after the project's own additional script in `generateScript`; it is
     * only sent to the output when it or that script is non-empty.
     */
    protected final StringBuffer additionalScript;
    /**
     * Commands passed to `setUnpackCommands`; `appendCommonCleanup` fills them with the pack200
     * unpacking of the bundled JRE.
     */
    protected final StringBuffer unpackCommands;
    /**
     * Pre-uninstall text: the unattended pre-uninstall run, the uninstall script and then a copy
     * of `uninstallCommands` taken in `generateScript`.
     */
    protected final StringBuffer preUninstallCommands;
    protected final StringBuffer uninstallCleanupCommands;
    /**
     * Removal steps collected by the launcher hooks; they reach the output only through the copy
     * into `preUninstallCommands`, so anything appended after that copy is lost.
     */
    protected final StringBuffer uninstallCommands;
    /**
     * Install-time steps (install script, unattended run, symlinks, service and desktop files);
     * this class itself never hands them to `scriptOutput`.
     */
    protected final StringBuffer postInstallCommands;

    private static final String PLATFORM_NAME = "linux";

    protected abstract boolean isPackingEnabled();

    /**
     * Called in `generateScript` after all shared buffers are filled but before they are copied to
     * the output, so subclasses can still add to them.
     */
    protected abstract void appendPlatformCommands();

    protected abstract void appendInstallPhase(StringBuffer buffer, boolean flag);

    public UnixScriptBuilder(MediaFileSettings installerConfig, MediaCompiler compiler) {
        super(installerConfig, compiler);
        this.additionalScript = new StringBuffer();
        this.unpackCommands = new StringBuffer();
        this.preUninstallCommands = new StringBuffer();
        this.uninstallCleanupCommands = new StringBuffer();
        this.uninstallCommands = new StringBuffer();
        this.postInstallCommands = new StringBuffer();
    }

    /**
     * Drops at most one trailing slash, so "a//" becomes "a/"; an empty string is returned
     * unchanged.
     */
    protected static String stripTrailingSlash(String name) {
        if (name.endsWith("/")) {
            return name.substring(0, name.length() - 1);
        } else {
            return name;
        }
    }

    public MediaFileSettings getUnixConfig() {
        // Uses the superclass getter because `getInstallerConfig` in this class delegates back
        // here, and calling it would recurse without end.
        return (MediaFileSettings)super.getInstallerConfig();
    }

    @Override
    protected void generateScript() throws IOException, BuildException, InterruptedException {
        ScriptOutput scriptOutput = (ScriptOutput)this.getScriptOutput();
        // Cleanup is appended first so that the JRE unpack loop starts `unpackCommands` and the
        // jar removal starts `uninstallCommands`.
        this.appendCommonCleanup();
        MediaFileSettings config = this.getUnixConfig();
        this.postInstallCommands.append(CustomScriptSupport.toScriptText(config.getInstallScript()));
        // Only with `INSTALLER_APPS` are the post-install and pre-uninstall applications run; the
        // pre-uninstall run also gets the `install4j.packageUninstall` system property.
        if (config.getPostInstallAction() == PostInstallAction.INSTALLER_APPS) {
            this.postInstallCommands.append(this.buildRunUnattendedCommand(config.getPostInstallApplication(), "Post install", ""));
            this.preUninstallCommands.append(this.buildRunUnattendedCommand(config.getPreUninstallApplication(), "Pre uninstall", "-Dinstall4j.packageUninstall=true"));
        }

        this.preUninstallCommands.append(CustomScriptSupport.toScriptText(config.getUninstallScript()));
        // This copies `uninstallCommands` as it stands now, after the launcher hooks have run and
        // before `appendPlatformCommands`.
        this.preUninstallCommands.append("\n").append(this.uninstallCommands);
        this.uninstallCleanupCommands.append(CustomScriptSupport.toScriptText(config.getUninstallCleanupScript()));
        this.appendPlatformCommands();
        scriptOutput.setUnpackCommands(this.unpackCommands.toString());
        scriptOutput.setPreUninstallCommands(this.preUninstallCommands.toString());
        scriptOutput.setUninstallCleanupCommands(this.uninstallCleanupCommands.toString());
        String additional = CustomScriptSupport.toScriptText(config.getAdditionalScript());
        // `StringBuffer.isEmpty()` checks the collected buffer; when both parts are empty,
        // `setAdditionalScript` is never called.
        if (!additional.isEmpty() || !this.additionalScript.isEmpty()) {
            additional = additional + "\n" + this.additionalScript;
            scriptOutput.setAdditionalScript(additional);
        }

        super.generateScript();
    }

    /**
     * Each of the three buffers first gets the subclass's phase marker (`true` for unpack and
     * pre-uninstall, `false` for cleanup), then the command is added to pre-uninstall and cleanup
     * only, not to unpack.
     */
    protected void appendScriptCommand(String command) {
        this.appendInstallPhase(this.unpackCommands, true);
        this.appendInstallPhase(this.preUninstallCommands, true);
        this.appendInstallPhase(this.uninstallCleanupCommands, false);
        this.preUninstallCommands.append(command);
        this.uninstallCleanupCommands.append(command);
    }

    @NotNull
    private String buildRunUnattendedCommand(@Nullable String applicationId, @NotNull String prefix, @NotNull String additionalArgs) throws IOException, BuildException {
        // A null result (no resolvable application for the id) yields an empty string, so nothing
        // is run for that phase.
        ApplicationConfig application = this.resolveApplicationConfig(this.getProjectSettings().findApplicationConfig(applicationId), prefix);
        if (application == null) {
            return "";
        } else {
            Application theApp = (Application)application.getOrInstantiateBean();
            // The application must allow unattended mode and have an executable path; otherwise
            // the build fails with a `BuildException`.
            if (theApp.isAllowUnattended() && theApp instanceof ApplicationWithPath) {
                ApplicationWithPath appWithPath = (ApplicationWithPath)theApp;
                if (theApp instanceof CustomApplication && !((CustomApplication)theApp).isCreateExecutable()) {
                    throw new BuildException("Executable creation must be configured for " + prefix + " installer application.");
                }
                StringBuilder builder = new StringBuilder("\"$I4J_INSTALL_LOCATION/");
                File path = appWithPath.getExecutableDirectory();
                // A null or blank directory means the executable lies in `.install4j`, while "."
                // means the install root. Any other directory gets backslashes turned into slashes
                // and one trailing slash. For example, directory "bin\tools", name "updater" and
                // the extra property give "$I4J_INSTALL_LOCATION/bin/tools/updater" quoted,
                // followed by -q and that property.
                if (path != null && !path.getPath().trim().isEmpty()) {
                    if (!path.getPath().trim().equals(".")) {
                        String str = path.getPath().replace('\\', '/');
                        builder.append(str);
                        if (!str.endsWith("/")) {
                            builder.append("/");
                        }
                    }
                } else {
                    builder.append(".install4j/");
                }

                builder.append(appWithPath.getExecutableName()).append("\" -q");
                if (!additionalArgs.isEmpty()) {
                    builder.append(" ").append(additionalArgs);
                }

                builder.append("\n");
                return builder.toString();
            } else {
                throw new BuildException(prefix + " installer application is not allowed to run unattended.");
            }
        }
    }

    /**
     * After unpacking, each .jar.pack is expanded with unpack200 and then `java -Xshare:dump`
     * runs. On uninstall, the unpacked jars and any `classes.jsa` under jre/lib are deleted.
     * Cleanup then removes jre/lib, and `rmdir` only succeeds on the jre and install directories
     * if they are already empty.
     */
    protected void appendCommonCleanup() {
        this.unpackCommands.append("\n");
        appendJarPackCommand(this.unpackCommands, "bin/unpack200 \"$pack_file\" \"$jar_file\"", "bin/java -Xshare:dump");
        appendJarPackCommand(this.uninstallCommands, "rm \"$jar_file\"", "find \"$I4J_INSTALL_LOCATION/jre/lib\" -type f -name 'classes.jsa' -exec rm -f {} +");
        this.uninstallCleanupCommands.append("\n");
        this.uninstallCleanupCommands.append("if [ -d \"$I4J_INSTALL_LOCATION/jre/lib\" ]; then\n");
        this.uninstallCleanupCommands.append("  rm -Rf \"$I4J_INSTALL_LOCATION/jre/lib\" >/dev/null 2>&1\n");
        this.uninstallCleanupCommands.append("  rmdir \"$I4J_INSTALL_LOCATION/jre\" >/dev/null 2>&1\n");
        this.uninstallCleanupCommands.append("  rmdir \"$I4J_INSTALL_LOCATION\" >/dev/null 2>&1\n");
        this.uninstallCleanupCommands.append("fi\n");
    }

    /**
     * Everything is guarded by jre/lib existing. The shell changes into the jre directory so that
     * the relative `lib` paths and `bin/` commands resolve, and the old directory saved in
     * `old_pwd200` is restored afterwards. The final JRE command's output is discarded.
     */
    private static void appendJarPackCommand(StringBuffer buffer, String unpackCommand, String jreCommand) {
        buffer.append("if [ -d \"$I4J_INSTALL_LOCATION/jre/lib\" ]; then\n");
        buffer.append("  old_pwd200=`pwd`\n");
        buffer.append("  cd \"$I4J_INSTALL_LOCATION/jre\"\n");
        appendJarLoop(buffer, "lib", unpackCommand);
        appendJarLoop(buffer, "lib/ext", unpackCommand);
        buffer.append("  " + jreCommand + " >/dev/null 2>&1\n");
        buffer.append("  cd \"$old_pwd200\"\n");
        buffer.append("fi\n");
    }

    // Runs the command for every *.jar.pack file; jar_file is the name without the ".pack" suffix
    private static void appendJarLoop(StringBuffer buffer, String libDir, String unpackCommand) {
        buffer.append("  for pack_file in " + libDir + "/*.jar.pack\n");
        buffer.append("  do\n");
        // When no file matches, the shell leaves the literal glob pattern in `pack_file`, and this
        // `-f` test skips it.
        buffer.append("    if [ -f \"$pack_file\" ]; then\n");
        buffer.append("      jar_file=\"${pack_file%?????}\"\n");
        buffer.append("      " + unpackCommand + " > /dev/null 2>&1\n");
        buffer.append("    fi\n");
        buffer.append("  done\n");
    }

    @Override
    protected void addSymlinkCommands(LauncherConfig launcherConfig) {
        super.addSymlinkCommands(launcherConfig);
        // The link is made in `/usr/local/bin` with `ln -sf` into the directory, so it carries the
        // target's last path component. For that reason, removal uses `baseName`, the text after
        // the found index, or the whole name when none is found.
        if (!launcherConfig.getExcludeFromMenu()) {
            String name = launcherConfig.getExternalFile(true).replace('\\', '/');
            if (name.endsWith("/")) {
                name = name.substring(0, name.length() - 1);
            }

            int index = name.lastIndexOf(47);
            String baseName;
            if (index > -1) {
                baseName = name.substring(index + 1);
            } else {
                baseName = name;
            }

            this.postInstallCommands.append("ln -sf \"$I4J_INSTALL_LOCATION/" + name + "\" /usr/local/bin/\n");
            this.uninstallCommands.append("rm \"/usr/local/bin/" + baseName + "\" 2>/dev/null\n");
        }

    }

    @Override
    protected void addComponentCommands(LauncherConfig launcherConfig) throws IOException, BuildException, InterruptedException {
        super.addComponentCommands(launcherConfig);
        // Service and desktop integration is only generated for the `DEFAULT` post-install action,
        // not when installer applications run after installation.
        if (this.getUnixConfig().getPostInstallAction() == PostInstallAction.DEFAULT) {
            this.addServiceAndDesktopCommands(launcherConfig);
        }

    }

    private void addServiceAndDesktopCommands(LauncherConfig launcherConfig) throws IOException, BuildException, InterruptedException {
        ExecutableSettings settings = launcherConfig.getSettings().getExecutableSettings();
        String relativeExecutable = ConfigPathResolver.resolvePath(launcherConfig, null);
        // Executables inside `.install4j` get no service, symlink or desktop entry.
        if (!relativeExecutable.startsWith(".install4j")) {
            String execName;
            if (settings.getExecutableType() == ExecutableType.SERVICE) {
                // Both the global compiler variable and the per-launcher variable (suffixed with
                // the displayed id) must be true, and each defaults to true; the same pattern
                // applies to `archiveDaemonInstallation`. When it is false, no service commands
                // are written.
                boolean useSystemd = this.getCompiler().getBooleanVariable("useSystemd", true) && this.getCompiler().getBooleanVariable("useSystemd." + launcherConfig.getDisplayedId(), true);
                if (this.getCompiler().getBooleanVariable("archiveDaemonInstallation", true) && this.getCompiler().getBooleanVariable("archiveDaemonInstallation." + launcherConfig.getDisplayedId(), true)) {
                    execName = this.getCompiler().getStringVariable("archiveDaemonName." + launcherConfig.getDisplayedId(), settings.getBaseName(true));
                    // Systemd is used at install time only if `systemctl` exists and both systemd
                    // directories are present; otherwise the `else` branch creates the
                    // `/etc/init.d` link.
                    String systemdCommand = "if [ -f /usr/bin/systemctl ] && [ -d /etc/systemd/system ] && [ -d /run/systemd/system ]; then\n";
                    String symlinkPath = "\"$I4J_INSTALL_LOCATION/" + relativeExecutable + "\"";
                    String service2 = "ln -sf " + symlinkPath + " \"/etc/init.d/" + execName + "\" 2>/dev/null\n";
                    String serviceLink = "\"/etc/init.d/" + execName + "\"";
                    String serviceLinkRemove = "rm " + serviceLink + " 2>/dev/null\n";
                    String systemdLink = "\"/etc/systemd/system/" + execName + ".service\"";
                    if (useSystemd) {
                        this.postInstallCommands.append(systemdCommand);
                        // If an earlier init.d link points at this same executable, the service is
                        // stopped and the link removed before the systemd unit is written.
                        this.postInstallCommands.append("initdLinkDest=`readlink " + serviceLink + "`\n");
                        this.postInstallCommands.append("if [ \"$initdLinkDest\" = " + symlinkPath + " ]; then\n");
                        this.postInstallCommands.append("/usr/bin/systemctl --no-ask-password stop --quiet \"" + execName + "\" 2>/dev/null\n");
                        this.postInstallCommands.append(serviceLinkRemove);
                        this.postInstallCommands.append("fi\n\n");
                        this.postInstallCommands.append("systemdVersionOutput=`/usr/bin/systemctl --version`\n");
                        // `expr` extracts the number after "systemd" from the version output; an
                        // empty match becomes "0", so the numeric `-gt` test never sees an empty
                        // string.
                        this.postInstallCommands.append("systemdVersion=`expr \"$systemdVersionOutput\" : '.*systemd \\([0-9][0-9]*\\).*'`\n");
                        this.postInstallCommands.append("if [ \"W$systemdVersion\" = \"W\" ]; then\n");
                        this.postInstallCommands.append("  systemdVersion=\"0\"\n");
                        this.postInstallCommands.append("fi\n\n");
                        // The service file differs depending on the installed systemd version
                        this.postInstallCommands.append("if [ \"$systemdVersion\" -gt 239 ]; then\n");
                        this.appendServiceFile(launcherConfig, symlinkPath, systemdLink, true);
                        this.postInstallCommands.append("else\n");
                        this.appendServiceFile(launcherConfig, symlinkPath, systemdLink, false);
                        this.postInstallCommands.append("fi\n\n");
                        this.postInstallCommands.append("/usr/bin/systemctl --no-ask-password daemon-reload 2>/dev/null\n");
                        // Enabling and starting only happen when Unix auto-start is configured;
                        // otherwise the unit is just written and systemd reloaded.
                        if (launcherConfig.getUnixAutoStart()) {
                            this.postInstallCommands.append("/usr/bin/systemctl --no-ask-password enable --quiet \"" + execName + "\" 2>/dev/null\n");
                            this.postInstallCommands.append("/usr/bin/systemctl --no-ask-password start --quiet \"" + execName + "\" 2>/dev/null\n");
                        }

                        this.postInstallCommands.append("else\n");
                        this.postInstallCommands.append(service2);
                        this.postInstallCommands.append("fi\n");
                    } else {
                        this.postInstallCommands.append(service2);
                    }

                    // On uninstall, when systemd is present, the service is stopped and disabled
                    // and its unit files are deleted; otherwise only the init.d link is removed.
                    if (useSystemd) {
                        this.uninstallCommands.append(systemdCommand);
                        this.uninstallCommands.append("/usr/bin/systemctl --no-ask-password stop --quiet \"" + execName + "\" 2>/dev/null\n");
                        this.uninstallCommands.append("/usr/bin/systemctl --no-ask-password disable --quiet \"" + execName + "\" 2>/dev/null\n");
                        this.uninstallCommands.append("rm " + systemdLink + " 2>/dev/null\n");
                        this.uninstallCommands.append("rm \"$I4J_INSTALL_LOCATION/.install4j/" + execName + ".service\" 2>/dev/null\n");
                        this.uninstallCommands.append("rm \"$I4J_INSTALL_LOCATION/.install4j/systemd_nolinks\" 2>/dev/null\n");
                        this.uninstallCommands.append("else\n");
                        this.uninstallCommands.append(serviceLinkRemove);
                        this.uninstallCommands.append("fi\n");
                    }

                    // The executable's own `stop` runs in every case, after the systemd or init.d
                    // removal above.
                    this.uninstallCommands.append("\"$I4J_INSTALL_LOCATION/" + relativeExecutable + "\" stop 1>/dev/null 2>/dev/null\n");
                    if (useSystemd) {
                        this.uninstallCommands.append(systemdCommand);
                        this.uninstallCommands.append("/usr/bin/systemctl --no-ask-password daemon-reload 2>/dev/null\n");
                        this.uninstallCommands.append("fi\n");
                    } else {
                        this.uninstallCommands.append(serviceLinkRemove);
                    }
                }
            } else if (!launcherConfig.getExcludeFromMenu()) {
                // A non-service launcher that is not excluded from the menu is linked into
                // `/usr/local/bin` and later removed by its base name.
                this.postInstallCommands.append("ln -sf \"$I4J_INSTALL_LOCATION/" + relativeExecutable + "\" /usr/local/bin/\n");
                this.uninstallCommands.append("rm \"/usr/local/bin/" + settings.getBaseName(true) + "\" 2>/dev/null\n");
            }

            if (settings.getExecutableType() == ExecutableType.GUI && !launcherConfig.getExcludeFromMenu()) {
                execName = launcherConfig.getMenuName(true);
                // The menu name wins, and an empty menu name falls back to the display name;
                // `execName` is reused here as the desktop entry's name.
                if (execName.isEmpty()) {
                    execName = launcherConfig.getDisplayName(true);
                }

                DesktopFile desktopFile = new DesktopFile(execName, "/bin/sh \"$I4J_INSTALL_LOCATION/" + relativeExecutable + "\" %U");
                desktopFile.addToMain("StartupWMClass", this.getDesktopNames().getStartupWmClass(launcherConfig));
                File iconFile = FileListUtils.getLastFile(launcherConfig);
                // The icon is only packaged and referenced when `getLastFile` returns a file; it
                // is stored as `.install4j/<base name>.png`.
                if (iconFile != null) {
                    String iconPath = ".install4j/" + settings.getBaseName(true) + ".png";
                    this.getScriptOutput().addIconFile(new IconFile(resolveTargetPath(iconPath), 420, iconFile));
                    desktopFile.addToMain("Icon", "$I4J_INSTALL_LOCATION/" + iconPath);
                }

                String desktopLink = "\"$I4J_INSTALL_LOCATION/.install4j/" + MenuHelper.getRelativeDesktopFileName(this.getUnixConfig().getInstallDir(true), settings.getBaseName(true)) + ".desktop\"";
                desktopFile.addContent(launcherConfig.getDesktopFile().getContent(true));
                // The `.desktop` file is written first, because `xdg-desktop-menu install` in
                // system mode reads it; on uninstall the menu entry is removed before the file is
                // deleted.
                appendConfigFile(this.postInstallCommands, desktopFile, desktopLink);
                this.postInstallCommands.append(desktopMenuCommand("install", desktopLink));
                this.uninstallCommands.append(desktopMenuCommand("uninstall", desktopLink));
                this.uninstallCommands.append("rm " + desktopLink + " 2>/dev/null\n");
                // With `topLevelDesktopFiles` true (the default), a copy is placed in the install
                // root and marked executable, and it is removed again on uninstall.
                if (this.getCompiler().getBooleanVariable("topLevelDesktopFiles", true)) {
                    String topLevelLink = "\"$I4J_INSTALL_LOCATION/" + settings.getBaseName(true) + ".desktop\"";
                    this.postInstallCommands.append("cp " + desktopLink + " " + topLevelLink + "\n");
                    this.postInstallCommands.append("chmod +x " + topLevelLink + "\n");
                    this.uninstallCommands.append("rm " + topLevelLink + " 2>/dev/null\n");
                }
            }
        }

    }

    private void appendServiceFile(LauncherConfig launcherConfig, String symlinkPath, String serviceFilePath, boolean forwardingMode) {
        // The `forwardingMode` flag selects between the two unit variants chosen by the systemd
        // version test; the launcher's own service file content is added after the generated part.
        ServiceFile serviceFile = ServiceFile.createForServiceLauncher(symlinkPath, launcherConfig.getDisplayName(true), forwardingMode);
        serviceFile.addContent(launcherConfig.getServiceFile().getContent(true));
        appendConfigFile(this.postInstallCommands, serviceFile, serviceFilePath);
    }

    /**
     * The printed text goes between the double quotes of `/bin/echo -e` and is redirected into
     * `fileName`. It must therefore already be in a form that the shell and `echo -e` reproduce.
     * The buffer is read only after the try block has closed the writer.
     */
    private static void appendConfigFile(StringBuffer buffer, UnixConfigFile configFile, String fileName) {
        StringWriter stringWriter = new StringWriter();
        try (ConfigWriter configWriter = new ConfigWriter(stringWriter)) {
            configFile.print(configWriter);
        }

        buffer.append("/bin/echo -e \"");
        buffer.append(stringWriter.getBuffer());
        buffer.append("\" > " + fileName + "\n");
    }

    @NotNull
    private static String desktopMenuCommand(String command, String desktopLink) {
        return "xdg-desktop-menu " + command + " --mode system " + desktopLink + " 2>/dev/null\n";
    }

    @Override
    public String getPlatformName() {
        return "linux";
    }

    @Override
    public MediaInstallerConfig getInstallerConfig() {
        // Both config getters return the same Unix media settings object.
        return this.getUnixConfig();
    }

    @Override
    public MediaInstallerConfig getProjectConfig() {
        return this.getUnixConfig();
    }
}
