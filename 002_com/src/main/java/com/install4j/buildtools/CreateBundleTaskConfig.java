/*
 * Configures the createbundle tool, which takes a Java home directory as its final positional
 * argument. addVmParameters puts a stderr-merge property ahead of the user's VM parameters.
 * buildCommandLine first requires javaHome, then appends each optional flag only when its value is
 * present, and finally appends the Java home path. No project file is involved, so this class
 * extends BaseTaskConfig directly rather than BaseProjectTaskConfig.
 */
package com.install4j.buildtools;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateBundleTaskConfig extends BaseTaskConfig {
    private final File javaHome;
    private final File outputDirectory;
    private final String version;
    private final boolean unpacked;
    private final String id;
    private final String jdkRelease;
    private final String jdkProviderId;
    /**
     * A null or empty list adds no "-m" option; otherwise the modules become one comma-separated
     * argument.
     */
    private final List<String> addModules;
    private final ModuleSet addModuleSet;
    /**
     * Each file or directory produces its own flag/value pair, not a joined list.
     */
    private final List<File> jmodFiles;
    private final List<File> jmodDirs;

    public CreateBundleTaskConfig(@Nullable File installDir, @Nullable File autoProvisioningCacheDir, @NotNull List<String> vmParameters, File javaHome, File outputDirectory, String version, boolean unpacked, String id, String jdkRelease, String jdkProviderId, List<String> addModules, ModuleSet addModuleSet, List<File> jmodFiles, List<File> jmodDirs) {
        super(installDir, autoProvisioningCacheDir, vmParameters);
        this.javaHome = javaHome;
        this.outputDirectory = outputDirectory;
        this.version = version;
        this.unpacked = unpacked;
        this.id = id;
        this.jdkRelease = jdkRelease;
        this.jdkProviderId = jdkProviderId;
        this.addModules = addModules;
        this.addModuleSet = addModuleSet;
        this.jmodFiles = jmodFiles;
        this.jmodDirs = jmodDirs;
    }

    @Override
    @NotNull
    protected String getExecutableName() {
        return "createbundle";
    }

    @Override
    protected void buildCommandLine(List<String> commandLine) throws InvalidConfigException {
        super.buildCommandLine(commandLine);
        // javaHome is checked before any option is appended, so a failure here leaves only the
        // executable and VM options in the list.
        if (javaHome == null) {
            throw new InvalidConfigException("property \"javaHome\" must be set");
        }
        if (outputDirectory != null) {
            commandLine.add("-o");
            commandLine.add(outputDirectory.getPath());
        }
        // Only null is skipped here; an empty string is still passed as an empty argument after
        // "-v".
        if (version != null) {
            commandLine.add("-v");
            commandLine.add(version);
        }
        if (id != null) {
            commandLine.add("-i");
            commandLine.add(id);
        }
        if (unpacked) {
            commandLine.add("-u");
        }
        if (jdkRelease != null) {
            commandLine.add("-r");
            commandLine.add(jdkRelease);
        }
        if (jdkProviderId != null) {
            commandLine.add("-p");
            commandLine.add(jdkProviderId);
        }
        // The list is joined inline, so ["java.sql", "jdk.crypto.ec"] yields "-m" followed by
        // "java.sql,jdk.crypto.ec".
        if (addModules != null && !addModules.isEmpty()) {
            commandLine.add("-m");
            StringBuilder buffer = new StringBuilder();
            for (String line : addModules) {
                if (buffer.length() > 0) buffer.append(',');
                buffer.append(line);
            }
            commandLine.add(buffer.toString());
        }
        if (addModuleSet != null) {
            commandLine.add("-s");
            commandLine.add(addModuleSet.getOptionValue());
        }
        if (jmodFiles != null) {
            // Two jmod files a and b produce "-j a -j b", in list order.
            for (File jmodFile : jmodFiles) {
                commandLine.add("-j");
                commandLine.add(jmodFile.getPath());
            }

        }
        if (jmodDirs != null) {
            for (File jmodDir : jmodDirs) {
                commandLine.add("-d");
                commandLine.add(jmodDir.getPath());
            }
        }
        // The Java home path must be the last argument, after all options.
        commandLine.add(javaHome.getPath());
    }

    @Override
    protected void addVmParameters(List<String> commandLine) {
        // Added before the user's parameters, so it is always the first "-J" option.
        addVmParameter("-Dinstall4j.mergeStderr=true", commandLine);
        super.addVmParameters(commandLine);
    }
}
