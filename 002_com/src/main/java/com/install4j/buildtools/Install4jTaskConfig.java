/*
 * Configures the install4jc compiler on top of the shared project options. addAdditionalOptions
 * appends signing, build-selection, media-type and variable options. Variables given as a map are
 * written to a temporary UTF-8 file with a byte order mark, and that file's path joins any
 * supplied variable files in the "-f" argument. The temp file is kept in variablesTempFile so that
 * cleanup can delete it and getExtraLoggingOutput can report it along with the executable recorded
 * by the base class. Both are meaningful only after createCommandLine has run.
 */
package com.install4j.buildtools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Install4jTaskConfig extends BaseProjectTaskConfig {
    /**
     * Base name resolved under the installation's bin directory by BuildToolHelper.
     */
    public static final String COMPILER_EXECUTABLE_NAME = "install4jc";

    private final boolean faster;
    private final boolean disableSigning;
    private final boolean disableBundling;
    private final boolean buildSelected;
    @Nullable
    private final List<String> buildIds;
    @Nullable
    private final List<String> mediaTypes;
    private final boolean incremental;
    private final boolean debug;
    private final boolean preserve;
    @Nullable
    private final String winKeystorePassword;
    @Nullable
    private final String macKeystorePassword;
    private final boolean disableNotarization;

    @NotNull
    private final Map<String, String> variables;
    @NotNull
    private final List<File> variableFiles;
    /**
     * Set only when the variables map is non-empty and a command line is built; otherwise it stays
     * null.
     */
    private File variablesTempFile;

    public Install4jTaskConfig(@Nullable File installDir, @Nullable File autoProvisioningCacheDir, @NotNull List<String> vmParameters, File projectFile, boolean verbose, boolean quiet, boolean test, boolean failOnWarning, String release, File destination, String license, boolean faster, boolean disableSigning, boolean disableBundling, boolean buildSelected, @Nullable List<String> buildIds, @Nullable List<String> mediaTypes, boolean incremental, boolean debug, boolean preserve, @Nullable String winKeystorePassword, @Nullable String macKeystorePassword, boolean disableNotarization, @NotNull Map<String, String> variables, @NotNull List<File> variableFiles) {
        super(installDir, autoProvisioningCacheDir, vmParameters, projectFile, verbose, quiet, test, failOnWarning, release, destination, license);
        this.faster = faster;
        this.disableSigning = disableSigning;
        this.disableBundling = disableBundling;
        this.buildSelected = buildSelected;
        this.buildIds = buildIds;
        this.mediaTypes = mediaTypes;
        this.incremental = incremental;
        this.debug = debug;
        this.preserve = preserve;
        this.winKeystorePassword = winKeystorePassword;
        this.macKeystorePassword = macKeystorePassword;
        this.disableNotarization = disableNotarization;
        this.variables = variables;
        this.variableFiles = variableFiles;
    }

    @Override
    @NotNull
    protected String getExecutableName() {
        return COMPILER_EXECUTABLE_NAME;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (variablesTempFile != null) {
            // The delete result is ignored; deleteOnExit was also registered when the file was
            // created.
            variablesTempFile.delete();
        }
    }

    @Override
    protected void addVmParameters(List<String> commandLine) {
        // Placed ahead of user VM parameters, the same as in CreateBundleTaskConfig.
        addVmParameter("-Dinstall4j.mergeStderr=true", commandLine);
        super.addVmParameters(commandLine);
    }

    @Override
    @Nullable
    public String getExtraLoggingOutput() {
        File usedExecutableFile = getUsedExecutableFile();
        // Null values are concatenated as text, so without a variables map this reads "Variables
        // file: null".
        return "Variables file: " + variablesTempFile + "\nExecutable: " + usedExecutableFile;
    }

    @Override
    protected void addAdditionalOptions(List<String> commandLine) throws InvalidConfigException {
        super.addAdditionalOptions(commandLine);
        if (winKeystorePassword != null) {
            // Each password is sent as a single "--name=value" argument rather than as a flag
            // followed by a separate value.
            commandLine.add("--win-keystore-password=" + winKeystorePassword);
        }
        if (macKeystorePassword != null) {
            commandLine.add("--mac-keystore-password=" + macKeystorePassword);
        }

        if (disableNotarization) {
            commandLine.add("--disable-notarization");
        }
        if (preserve) {
            commandLine.add("-p");
        }
        if (faster) {
            commandLine.add("-n");
        }
        if (disableSigning) {
            commandLine.add("-u");
        }
        if (disableBundling) {
            commandLine.add("-j");
        }
        // Debug output is dropped when incremental is set, so "-g" appears only for full builds.
        if (debug && !incremental) {
            commandLine.add("-g");
        }
        // The test/incremental conflict is detected after several options were already appended,
        // so the list is partly filled when the exception is thrown.
        if (incremental) {
            if (isTest()) {
                throw new InvalidConfigException("Cannot set both test and incremental");
            }
            commandLine.add("-i");
        }
        if (buildSelected) {
            commandLine.add("-s");
        }
        if (buildIds != null && !buildIds.isEmpty()) {
            commandLine.add("-b");
            // Joined with the base helper, so ["a", "b"] becomes "-b a,b".
            commandLine.add(join(buildIds, ","));
        }
        if (mediaTypes != null && !mediaTypes.isEmpty()) {
            commandLine.add("-m");
            commandLine.add(join(mediaTypes, ","));
        }
        // "-f" takes one semicolon-separated list: supplied files first, then the generated file.
        // For example, x.txt and y.txt plus a non-empty map give "x.txt;y.txt;" followed by the
        // temp file path.
        if (!variableFiles.isEmpty() || !variables.isEmpty()) {
            commandLine.add("-f");
            StringBuilder buffer = new StringBuilder();
            for (File variableFile : variableFiles) {
                if (buffer.length() > 0) {
                    buffer.append(";");
                }
                buffer.append(variableFile.getPath());
            }
            if (!variables.isEmpty()) {
                if (buffer.length() > 0) {
                    buffer.append(";");
                }
                // A new temp file is created on every command-line build and replaces the
                // reference in variablesTempFile, so cleanup deletes only the latest file.
                buffer.append(createVariablesTempFile().getPath());
            }
            commandLine.add(buffer.toString());
        }
    }

    private File createVariablesTempFile() throws InvalidConfigException {
        try {
            // Created in the JVM's default temp directory, with a generated name between the
            // prefix and suffix.
            File file = File.createTempFile("install4jVariables", ".txt");
            file.deleteOnExit();
            FileOutputStream out = new FileOutputStream(file);
            // The byte order mark is written as raw bytes before the UTF-8 writer wraps the
            // stream.
            out.write(BOM);
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            try {
                // Each entry becomes one "key=value" line, using the platform line separator.
                for (Map.Entry<String, String> entry : variables.entrySet()) {
                    pw.print(entry.getKey());
                    pw.print('=');
                    pw.println(entry.getValue());
                }
            } finally {
                pw.flush();
                // Closing the PrintWriter also closes the underlying FileOutputStream.
                pw.close();
            }
            variablesTempFile = file;
            return file;
        } catch (IOException e) {
            // Any I/O failure while creating or writing the file surfaces as
            // InvalidConfigException, aborting the command-line build.
            throw new InvalidConfigException("Cannot create temporary file for variable definitions");
        }
    }

    /**
     * Factory that callers use to obtain a configured instance.
     */
    public interface Provider {
        Install4jTaskConfig createTaskConfig();
    }
}
