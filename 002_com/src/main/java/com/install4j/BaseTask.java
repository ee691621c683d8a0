/*
 * Provides the shared Ant task logic for running a compiler executable found next to this task's
 * own jar. init() takes the directory above the loaded base directory and stores it as the
 * installation directory only if the named executable exists there; otherwise a subclass hook
 * decides whether to fail. Subclasses build a config from their attributes, passing values such as
 * getInstallDir() and getVmParameters(), then hand it to runExecutable. runExecutable asks the
 * config for a command line, giving it a provisioner that resolves the cache directory and sends
 * log messages to Ant. init() must run before getInstallDir() can return a non-null value.
 */
package com.install4j;

import com.install4j.buildtools.BaseTaskConfig;
import com.install4j.buildtools.BuildToolHelper;
import com.install4j.buildtools.InstallationProvisioner;
import com.install4j.buildtools.InvalidConfigException;
import com.install4j.buildtools.shadowed.ejt.util.LoadingDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.jetbrains.annotations.Nullable;

public abstract class BaseTask extends Task {
    /**
     * Read once when the class loads; when true, runExecutable prints the full command line and
     * any extra config output to standard output before running it.
     */
    public static final boolean TEST_TASK = Boolean.getBoolean("install4j.testBuildToolTask");
    private File installDir;
    private File autoProvisioningCacheDir;
    private List<VmParameter> vmParameters = new ArrayList<>();

    protected abstract String getApplicationName();

    @Override
    public void init() throws BuildException {
        super.init();
        File baseDir = LoadingDescriptor.getInstance(getClass()).getBaseDir();
        if (baseDir == null) {
            throw new BuildException("Cannot find " + getApplicationName() + " installation directory");
        }
        try {
            // Canonicalizing resolves the "..", so the stored directory is the real parent path
            // rather than one ending in "..".
            File antJarParentDir = new File(baseDir, "..").getCanonicalFile();
            File executableFile = BuildToolHelper.getInstall4jExecutableFile(antJarParentDir, getCompilerExecutableName());
            if (executableFile.exists()) {
                installDir = antJarParentDir;
            } else {
                // The default hook does nothing, so installDir stays null. A subclass may throw an
                // IOException here instead, and the catch below turns it into a RuntimeException,
                // not a BuildException.
                preconfiguredExecutableFileNotFound(executableFile);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The name of the compiler executable file
     *
     * @return The file name
     */
    protected String getCompilerExecutableName() {
        return "install4jc";
    }

    /**
     * The basic logic has determined that the executable file was not found. Either throw an exception at this point or return silently to use the default logic.
     *
     * @param executableFile The executable file that could not be found
     * @throws IOException An exception that is wrapped in a RuntimeException
     */
    protected void preconfiguredExecutableFileNotFound(File executableFile) throws IOException { }

    /**
     * Set an alternate directory to use as the auto provisioning cache
     */
    public void setAutoProvisioningCacheDir(File autoProvisioningCacheDir) {
        this.autoProvisioningCacheDir = autoProvisioningCacheDir;
    }

    protected File getAutoProvisioningCacheDir() {
        return autoProvisioningCacheDir;
    }

    /**
     * Ant calls this once for each nested vmParameter element after its attributes are set, so the
     * declaration order is kept.
     */
    public void addConfiguredVmParameter(VmParameter vmParameter) {
        vmParameters.add(vmParameter);
    }

    protected List<String> getVmParameters() {
        List<String> strings = new ArrayList<>();
        for (VmParameter vmParameter : vmParameters) {
            String value = vmParameter.value;
            // An element with no value or an empty value is dropped, so vmParameter value="" adds
            // nothing to the command line.
            if (value != null && !value.isEmpty()) {
                strings.add(value);
            }
        }
        return strings;
    }

    @Nullable
    protected File getInstallDir() {
        return installDir;
    }

    protected void runExecutable(BaseTaskConfig config) throws BuildException {
        try {
            List<String> commandLine = config.createCommandLine(new InstallationProvisioner() {
                @Override
                protected File getCacheDirectory() {
                    // Reads the directory from the config, not from this task's field; the field
                    // only reaches the config through the arguments a subclass passes when it
                    // builds it.
                    File cacheDir = config.getAutoProvisioningCacheDir();
                    if (cacheDir != null) {
                        return cacheDir;
                    }
                    return BuildToolHelper.getDefaultAutoProvisioningCacheDir();
                }

                @Override
                protected void log(String message) {
                    // BaseTask.this is needed because an unqualified log call here would resolve
                    // to the provisioner's own log method and call itself.
                    BaseTask.this.log(message, Project.MSG_INFO);
                }

                @Override
                protected void logVerbose(String message) {
                    BaseTask.this.log(message, Project.MSG_VERBOSE);
                }
            });
            if (TEST_TASK) {
                System.out.print("Command:");
                for (String argument : commandLine) {
                    System.out.print(' ');
                    System.out.print(argument);
                }
                System.out.println();
                String extraLoggingOutput = config.getExtraLoggingOutput();
                if (extraLoggingOutput != null) {
                    System.out.println(extraLoggingOutput);
                }
            }
            Execute.runCommand(this, commandLine.toArray(new String[0]));
        } catch (InvalidConfigException e) {
            // An invalid configuration reported while the command line is built becomes a
            // BuildException, so Ant reports it as a build failure.
            throw new BuildException(e);
        }
    }

    /**
     * Returns null, not an empty list, for null input. The delimiter is quoted, so "." or "|"
     * split literally. There is no trimming: "a, b" gives "a" and " b". Trailing empty entries are
     * dropped, so "a,b," gives [a, b].
     */
    protected List<String> split(@Nullable String string, String delimiter) {
        if (string == null) {
            return null;
        }
        return Arrays.asList(string.split(Pattern.quote(delimiter)));
    }

    public static class VmParameter {
        private String value;

        public void setValue(String value) {
            this.value = value;
        }
    }
}
