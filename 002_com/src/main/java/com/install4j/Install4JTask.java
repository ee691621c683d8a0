/*
 * Maps the attributes and nested variable and variableFile elements of the project compile task
 * onto an install4j config, while the shared project arguments arrive from the superclass through
 * createTaskConfig. Comma-separated build ids and media types are split literally. Variables are
 * validated when Ant adds them and are keyed by name, prefixed with a media file id when one is
 * given. A Provider passed to the constructor bypasses all attribute handling.
 */
package com.install4j;

import com.install4j.buildtools.BaseProjectTaskConfig;
import com.install4j.buildtools.Install4jTaskConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;

public class Install4JTask extends BaseProjectTask {
    private boolean faster = false;
    private boolean disableSigning = false;
    private boolean disableBundling = false;
    private boolean buildSelected = false;
    private String buildIds = null;
    private String mediaTypes = null;
    private boolean incremental = false;
    private boolean debug = false;
    private boolean preserve = false;
    private String winKeystorePassword = null;
    private String macKeystorePassword = null;
    private boolean disableNotarization = false;
    private List<Variable> variables = new ArrayList<>();
    private List<VariableFile> variableFiles = new ArrayList<>();
    private File variableFile = null;
    /**
     * When non-null, createTaskConfig returns the provider's config and ignores every attribute,
     * nested element and superclass argument.
     */
    private Install4jTaskConfig.Provider provider;

    public Install4JTask() {
        this(null);
    }

    public Install4JTask(Install4jTaskConfig.Provider provider) {
        this.provider = provider;
    }

    public void setPreserve(boolean preserve) {
        this.preserve = preserve;
    }

    public void setFaster(boolean faster) {
        this.faster = faster;
    }

    public void setDisableSigning(boolean disableSigning) {
        this.disableSigning = disableSigning;
    }

    public void setDisableBundling(boolean disableBundling) {
        this.disableBundling = disableBundling;
    }

    public void setBuildSelected(boolean buildSelected) {
        this.buildSelected = buildSelected;
    }

    public void addConfiguredVariable(Variable variable) {
        // Validation runs as Ant adds the element; it also trims the name in place, so the trimmed
        // form becomes the map key.
        variable.check();
        variables.add(variable);
    }

    public void addConfiguredVariableFile(VariableFile variableFile) {
        // No validation here: a variableFile element without a file attribute adds null to the
        // file list.
        variableFiles.add(variableFile);
    }

    @Deprecated
    public void setVariableFile(File variableFile) {
        this.variableFile = variableFile;
    }

    public void setBuildIds(String buildIds) {
        this.buildIds = buildIds;
    }

    public void setMediaTypes(String mediaTypes) {
        this.mediaTypes = mediaTypes;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setIncremental(boolean incremental) {
        this.incremental = incremental;
    }

    public void setWinKeystorePassword(String winKeystorePassword) {
        this.winKeystorePassword = winKeystorePassword;
    }

    public void setDisableNotarization(boolean disableNotarization) {
        this.disableNotarization = disableNotarization;
    }

    public void setMacKeystorePassword(String macKeystorePassword) {
        this.macKeystorePassword = macKeystorePassword;
    }

    @Override
    protected String getApplicationName() {
        return "install4j";
    }

    @Override
    protected BaseProjectTaskConfig createTaskConfig(File projectFile, boolean verbose, boolean quiet, boolean test, boolean failOnWarning, String release, File destination, String license) {
        if (provider != null) {
            return provider.createTaskConfig();
        } else {
            // Unset buildIds or mediaTypes give null lists, not empty ones; "1,2" becomes ["1",
            // "2"], with no trimming of spaces.
            return new Install4jTaskConfig(getInstallDir(), getAutoProvisioningCacheDir(), getVmParameters(), projectFile, verbose, quiet, test, failOnWarning, release, destination, license, faster, disableSigning, disableBundling, buildSelected, split(buildIds, ","), split(mediaTypes, ","), incremental, debug, preserve, winKeystorePassword, macKeystorePassword, disableNotarization, getVariables(), getVariableFiles());
        }
    }

    private List<File> getVariableFiles() {
        List<File> files = new ArrayList<>();
        // The deprecated single variableFile attribute goes first, then the nested elements in
        // declaration order.
        if (variableFile != null) {
            files.add(variableFile);
        }
        for (VariableFile variableFile : variableFiles) {
            files.add(variableFile.file);
        }
        return files;
    }

    private Map<String, String> getVariables() {
        // A LinkedHashMap keeps declaration order. A repeated qualified name overwrites the
        // earlier value but keeps its first position: a=1 followed by a=2 gives {a=2}.
        Map<String, String> variablesMap = new LinkedHashMap<>();
        for (Variable variable : variables) {
            variablesMap.put(variable.getQualifiedName(), variable.value);
        }
        return variablesMap;
    }

    public static class Variable {
        private String name;
        private String value;
        private String mediaFileId;

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setMediaFileId(String mediaFileId) {
            this.mediaFileId = mediaFileId;
        }

        private String getQualifiedName() {
            // Example: mediaFileId "m1" and name "x" give "m1:x", and without an id just "x", so
            // the same name with and without a media file id forms two separate keys.
            if (mediaFileId != null) {
                return mediaFileId + ":" + name;
            } else {
                return name;
            }
        }

        private void check() throws BuildException {
            if (name == null) {
                throw new BuildException("The property \"name\" of all variable elements must be set.");
            }
            // Trimming comes before the empty check, so a name made only of spaces is rejected.
            // The value is not trimmed, and an empty value is accepted.
            name = name.trim();
            if (name.isEmpty()) {
                throw new BuildException("The property \"name\" of all variable elements must not be empty.");
            }
            if (value == null) {
                throw new BuildException("The property \"value\" of all variable elements must be set.");
            }
        }
    }

    public static class VariableFile {
        private File file;

        public void setFile(File file) {
            this.file = file;
        }
    }
}
