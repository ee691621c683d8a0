/*
 * Holds the settings of one project that is merged into the current one: an enabled flag, a
 * project file path, and four flags for merging files, launchers, installer applications and
 * styles. Each setter fires a property change before it stores the new value. readElement and
 * writeElement let the superclass handle its part first, then map the fields to the tags named by
 * the constants. The path helpers resolve the stored file against the root configuration, and
 * getMergedProjectConfig asks the root ProjectConfig for the project that belongs to this entry.
 */
package com.install4j.config.advanced;

import com.melmedor.config.TransformableConfig;
import com.install4j.config.ComponentConfig;
import com.install4j.config.ProjectConfig;

import java.io.File;
import java.io.IOException;

import org.jdom2.Element;

public class MergedProject extends ComponentConfig {

    private final static String PROJECT_TAG = "project";

    private final static String ENABLED_TAG = "enabled";
    private final static String PROJECT_FILE_TAG = "projectFile";
    private final static String MERGE_FILES_TAG = "mergeFiles";
    private static final String MERGE_LAUNCHERS_TAG = "mergeLaunchers";
    private static final String MERGE_APPLICATIONS_TAG = "mergeInstallerApplications";
    private static final String MERGE_STYLES_TAG = "mergeStyles";

    /**
     * These defaults are both the initial field values and the default argument of each write call
     * in writeElement, so the two stay in step; every merge flag starts true except styles.
     */
    private static final boolean DEFAULT_ENABLED = true;
    private static final String DEFAULT_PROJECT_FILE = "";
    private static final boolean DEFAULT_MERGE_FILES = true;
    private static final boolean DEFAULT_MERGE_LAUNCHERS = true;
    private static final boolean DEFAULT_MERGE_APPLICATIONS = true;
    private static final boolean DEFAULT_MERGE_STYLES = false;

    private boolean enabled = DEFAULT_ENABLED;
    private String projectFile = DEFAULT_PROJECT_FILE;
    private boolean mergeFiles = DEFAULT_MERGE_FILES;
    private boolean mergeLaunchers = DEFAULT_MERGE_LAUNCHERS;
    private boolean mergeInstallerApplications = DEFAULT_MERGE_APPLICATIONS;
    private boolean mergeStyles = DEFAULT_MERGE_STYLES;

    public MergedProject(TransformableConfig context) {
        super(context, PROJECT_TAG);
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Returns the same field as getEnabled, for callers that go through the superclass's
     * isEnabled.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True if the project file this entry points to exists.
     */
    public boolean isResolved() {
        // The path is resolved and canonicalised, then must name an existing regular file; a
        // directory, a missing file or an IOException during canonicalisation all give false.
        try {
            return new File(getCanonicalProjectPath()).isFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Like every setter here, it fires the event before the field changes, so a listener that
     * calls getEnabled during the event still sees the old value.
     */
    public void setEnabled(boolean enabled) {
        firePropertyChange(ENABLED_TAG, this.enabled, enabled);
        this.enabled = enabled;
    }

    public String getProjectFile() {
        return projectFile;
    }

    public void setProjectFile(String projectFile) {
        firePropertyChange(PROJECT_FILE_TAG, this.projectFile, projectFile);
        this.projectFile = projectFile;
    }

    public boolean getMergeFiles() {
        return mergeFiles;
    }

    public void setMergeFiles(boolean mergeFiles) {
        firePropertyChange(MERGE_FILES_TAG, this.mergeFiles, mergeFiles);
        this.mergeFiles = mergeFiles;
    }

    public boolean getMergeLaunchers() {
        return mergeLaunchers;
    }

    public void setMergeLaunchers(boolean mergeLaunchers) {
        firePropertyChange(MERGE_LAUNCHERS_TAG, this.mergeLaunchers, mergeLaunchers);
        this.mergeLaunchers = mergeLaunchers;
    }

    public boolean getMergeInstallerApplications() {
        return mergeInstallerApplications;
    }

    public void setMergeInstallerApplications(boolean mergeInstallerApplications) {
        firePropertyChange(MERGE_APPLICATIONS_TAG, this.mergeInstallerApplications, mergeInstallerApplications);
        this.mergeInstallerApplications = mergeInstallerApplications;
    }

    public boolean getMergeStyles() {
        return mergeStyles;
    }

    public void setMergeStyles(boolean mergeStyles) {
        firePropertyChange(MERGE_STYLES_TAG, this.mergeStyles, mergeStyles);
        this.mergeStyles = mergeStyles;
    }

    @Override
    protected void readElement(Element el) {
        // Superclass state is read first; each field then passes its current value as the fallback
        // for its tag.
        super.readElement(el);
        enabled = readBoolean(el, ENABLED_TAG, enabled);
        projectFile = readString(el, PROJECT_FILE_TAG, projectFile);
        mergeFiles = readBoolean(el, MERGE_FILES_TAG, mergeFiles);
        mergeLaunchers = readBoolean(el, MERGE_LAUNCHERS_TAG, mergeLaunchers);
        mergeInstallerApplications = readBoolean(el, MERGE_APPLICATIONS_TAG, mergeInstallerApplications);
        mergeStyles = readBoolean(el, MERGE_STYLES_TAG, mergeStyles);
    }

    @Override
    protected void writeElement(Element el) {
        super.writeElement(el);
        writeBoolean(el, ENABLED_TAG, enabled, DEFAULT_ENABLED);
        writeString(el, PROJECT_FILE_TAG, projectFile, DEFAULT_PROJECT_FILE);
        writeBoolean(el, MERGE_FILES_TAG, mergeFiles, DEFAULT_MERGE_FILES);
        writeBoolean(el, MERGE_LAUNCHERS_TAG, mergeLaunchers, DEFAULT_MERGE_LAUNCHERS);
        writeBoolean(el, MERGE_APPLICATIONS_TAG, mergeInstallerApplications, DEFAULT_MERGE_APPLICATIONS);
        writeBoolean(el, MERGE_STYLES_TAG, mergeStyles, DEFAULT_MERGE_STYLES);
    }

    public void updatePaths(File oldProjectDir, File newProjectDir) {
        // The new directory is passed before the old one. The field is assigned directly, so no
        // property change event fires.
        this.projectFile = ProjectConfig.relativizePath(this.projectFile, newProjectDir, oldProjectDir);
    }

    public String getCanonicalProjectPath() throws IOException {
        // The stored path is resolved by the root configuration and then canonicalised, which can
        // throw IOException.
        return getRoot().resolvePath(new File(projectFile)).getCanonicalPath();
    }

    public String createSnapshot() {
        // The snapshot is only the entry's name.
        return getName();
    }

    public File getResolvedFile() throws IOException {
        return new File(getCanonicalProjectPath());
    }

    public ProjectConfig getMergedProjectConfig() throws IOException {
        // Casts the root, so this throws ClassCastException when the root is not a ProjectConfig.
        return ((ProjectConfig) getRoot()).getProjectFor(this);
    }

}
