/*
 * Keeps the version info fields as named values under "versionInfo". Resolved reads of the file
 * and product version prefer the release name of a root Project's own version info. When the
 * product version is still empty, it falls back to the settings provider's version or to the file
 * version. All text fields start empty, and "include" starts false.
 */
package com.melmedor.b.settings;

import com.melmedor.config.Project;
import com.melmedor.config.TransformableConfig;
import com.melmedor.config.ValueSettings;

/**
 * The Windows version info resource of an executable. A release name given on the command line
 * (-r) replaces the product and file version.
 */
public class VersionInfoSettings extends ValueSettings {
    public VersionInfoSettings(TransformableConfig root) {
        super(root, "versionInfo");
        define("include", false);
        define("fileVersion", "");
        define("productVersion", "");
        define("internalName", "");
        define("fileDescription", "");
        define("legalCopyright", "");
        define("companyName", "");
        define("productName", "");
        define("comments", "");
    }

    public boolean isEnabled() {
        return bool("include");
    }

    /**
     * Alias of isEnabled, reading the same "include" key.
     */
    public boolean isGenerate() {
        return isEnabled();
    }

    public void setEnabled(boolean enabled) {
        put("include", enabled);
    }

    /**
     * Null whenever the root is not a Project, so roots of other kinds always use the stored
     * values.
     */
    private String releaseName() {
        return getRoot() instanceof Project ? ((Project) getRoot()).getProjectOptions().getVersionInfo().getReleaseName() : null;
    }

    public String getFileVersion(boolean resolve) {
        // Only resolved reads look at the release name, so an unresolved read still returns what
        // was stored, for editing.
        String releaseName = resolve ? releaseName() : null;
        return releaseName != null ? releaseName : string("fileVersion", resolve);
    }

    public void setFileVersion(String version) {
        put("fileVersion", version);
    }

    /**
     * Without a product version of its own, a launcher of a project has the project's version and
     * an executable of the exe maker its file version.
     */
    public String getProductVersion(boolean resolve) {
        String releaseName = resolve ? releaseName() : null;
        String version = releaseName != null ? releaseName : string("productVersion", resolve);
        // The stored or release version is returned when it is non-empty, or when the root is not
        // a Project. Only an empty version of a Project root reaches the fallback.
        if (!version.isEmpty() || !(getRoot() instanceof Project project)) {
            return version;
        }
        // For example, with an empty productVersion and a settings provider present, the
        // provider's version is used. Without a provider, getFileVersion(resolve) is used, which
        // may itself be the release name.
        return project.getSettingsProvider() != null ? project.getSettingsProvider().getVersion(resolve) : getFileVersion(resolve);
    }

    public void setProductVersion(String version) {
        put("productVersion", version);
    }

    public String getInternalName(boolean resolve) {
        return string("internalName", resolve);
    }

    public void setInternalName(String name) {
        put("internalName", name);
    }

    public String getFileDescription(boolean resolve) {
        return string("fileDescription", resolve);
    }

    public void setFileDescription(String description) {
        put("fileDescription", description);
    }

    public String getLegalCopyright(boolean resolve) {
        return string("legalCopyright", resolve);
    }

    public void setLegalCopyright(String copyright) {
        put("legalCopyright", copyright);
    }

    public String getCompanyName(boolean resolve) {
        return string("companyName", resolve);
    }

    public void setCompanyName(String companyName) {
        put("companyName", companyName);
    }

    public String getProductName(boolean resolve) {
        return string("productName", resolve);
    }

    public void setProductName(String productName) {
        put("productName", productName);
    }

    public String getComments(boolean resolve) {
        return string("comments", resolve);
    }
}
