/*
 * Assembles the process command line for an install4j command-line tool. createCommandLine
 * resolves the executable from the configured installation directory or, when none is set, from
 * the provisioner. It may prefix a shell, adds each VM parameter as a "-J" option, and then lets
 * subclasses append tool arguments through buildCommandLine. getExecutableFile records the
 * resolved file in mutable state, so getUsedExecutableFile returns null until a command line has
 * been created. cleanup and getExtraLoggingOutput are hooks whose defaults do nothing and return
 * null.
 */
package com.install4j.buildtools;

import com.install4j.buildtools.shadowed.ejt.util.CommonPlatformUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseTaskConfig {
    /**
     * Byte order mark that subclasses write ahead of UTF-8 text, as Install4jTaskConfig does for
     * its variables file.
     */
    public final static byte[] BOM = new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf};

    @Nullable
    private final File installDir;
    @Nullable
    private final File autoProvisioningCacheDir;
    @NotNull
    private final List<String> vmParameters;

    /**
     * Null until getExecutableFile succeeds; afterwards it holds the last resolved executable.
     */
    private File usedExecutableFile = null;

    public BaseTaskConfig(@Nullable File installDir, @Nullable File autoProvisioningCacheDir, @NotNull List<String> vmParameters) {
        this.installDir = installDir;
        this.autoProvisioningCacheDir = autoProvisioningCacheDir;
        this.vmParameters = vmParameters;
    }

    @Nullable
    public File getAutoProvisioningCacheDir() {
        // The "install4j.distDir" system property takes precedence over the directory passed to
        // the constructor.
        String externalDistDir = System.getProperty("install4j.distDir");
        if (externalDistDir != null) {
            return new File(externalDistDir);
        }
        return autoProvisioningCacheDir;
    }

    @NotNull
    protected abstract String getExecutableName();

    @NotNull
    public final List<String> createCommandLine(@NotNull InstallationProvisioner installationProvisioner) throws InvalidConfigException {
        final File executableFile = getExecutableFile(installationProvisioner);
        List<String> commandLine = new ArrayList<>();
        // No shell is prefixed on Windows. On other non-macOS systems "/bin/sh" is always
        // prefixed. On macOS it is added only when the executable is not a Mach-O binary, so a
        // native binary runs directly while a script goes through the shell.
        if (!CommonPlatformUtil.isWindows() && (!CommonPlatformUtil.isMacOS() || BuildToolHelper.isMacosScript(executableFile))) {
            commandLine.add("/bin/sh");
        }
        commandLine.add(executableFile.getPath());

        // VM options must come before the tool arguments that buildCommandLine appends.
        addVmParameters(commandLine);
        buildCommandLine(commandLine);
        return commandLine;
    }

    public void cleanup() {
    }

    protected void addVmParameters(List<String> commandLine) {
        for (String vmParameter : vmParameters) {
            addVmParameter(vmParameter, commandLine);
        }
    }

    protected void buildCommandLine(List<String> commandLine) throws InvalidConfigException {
    }

    @NotNull
    protected final File getExecutableFile(@NotNull InstallationProvisioner installationProvisioner) {
        File file = BuildToolHelper.getInstall4jExecutableFile(getNonNullInstallDir(installationProvisioner), getExecutableName());
        // A missing executable raises an unchecked RuntimeException rather than
        // InvalidConfigException, so callers catching only the latter will not see it.
        if (!file.exists()) {
            throw new RuntimeException("Executable " + file + " does not exist");
        }

        usedExecutableFile = file;

        return file;
    }

    protected File getUsedExecutableFile() {
        return usedExecutableFile;
    }

    @Nullable
    private File getNonNullInstallDir(@NotNull InstallationProvisioner installationProvisioner) {
        // Without a configured installation directory, the provisioner is asked to supply one on
        // each call.
        if (installDir == null) {
            return installationProvisioner.provision();
        } else {
            return installDir;
        }
    }

    protected void addVmParameter(String vmParameter, List<String> commandLine) {
        // Each VM parameter gets a "-J" prefix, so "-Xmx1g" becomes "-J-Xmx1g".
        commandLine.add("-J" + vmParameter);
    }

    /**
     * The delimiter is added only once the buffer is non-empty. An empty collection gives "", and
     * leading empty strings get no delimiter, so ["", "a"] with "," yields "a".
     */
    protected String join(Collection<String> strings, String delimiter) {
        StringBuilder buffer = new StringBuilder();
        for (String string : strings) {
            if (buffer.length() > 0) {
                buffer.append(delimiter);
            }
            buffer.append(string);
        }
        return buffer.toString();
    }

    @Nullable
    public String getExtraLoggingOutput() {
        return null;
    }
}
