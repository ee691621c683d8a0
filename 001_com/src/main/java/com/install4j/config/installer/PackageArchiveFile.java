/*
 * Holds the settings that Unix package media files share: four package script contents, an
 * overwriteNeverAsConfigFiles flag, dependency and replaced-package strings, a 64-bit VM flag, a
 * setup type and two application IDs. Each setter fires a property change with the old and new
 * values before it stores the new one. writeElement and readElement persist every field under its
 * key constant once the superclass has handled its own. The script contents are fixed objects made
 * in the constructor and written or read as sub-elements, while the scalar values go through
 * writeValue and the typed read helpers.
 */
package com.install4j.config.installer;

import com.install4j.config.platform.Require64BitVmHolder;
import com.install4j.config.platform.SetupType;

import com.melmedor.config.TransformableConfig;
import com.install4j.config.associations.ExtraContent;
import com.install4j.runtime.installer.MediaPlatformType;

import org.jdom2.Element;

/**
 * Every subclass targets MediaPlatformType.UNIX and gets an /opt-based default install directory
 * unless it overrides these.
 */
public abstract class PackageArchiveFile extends MediaInstallerConfig implements Require64BitVmHolder {
    /**
     * Each key serves both as the property-change name and as the XML name; the four script keys
     * name sub-elements rather than plain values.
     */
    public static final String PRE_INSTALL_SCRIPT = "preInstallScript";
    public static final String POST_INSTALL_SCRIPT = "postInstallScript";
    public static final String PRE_UNINSTALL_SCRIPT = "preUninstallScript";
    public static final String POST_UNINSTALL_SCRIPT = "postUninstallScript";
    public static final String OVERWRITE_NEVER_AS_CONFIG_FILES = "overwriteNeverAsConfigFiles";
    public static final String DEPENDENCIES = "dependencies";
    public static final String REPLACED_PACKAGES = "replacedPackages";
    public static final String SETUP_TYPE = "setupType";
    public static final String POST_INSTALL_APP_ID = "postInstallAppId";
    public static final String PRE_UNINSTALL_APP_ID = "preUninstallAppId";

    /**
     * These are final and built once per object, so readSubElement must fill these same objects,
     * and a caller holding a returned ExtraContent keeps seeing its current content.
     */
    private final ExtraContent preInstallScript;
    private final ExtraContent postInstallScript;
    private final ExtraContent preUninstallScript;
    private final ExtraContent postUninstallScript;

    /**
     * The defaults serve both as the initial field values and as the default argument that
     * writeElement hands to writeValue, so changing one changes both.
     */
    private static final boolean DEFAULT_OVERWRITE_NEVER_AS_CONFIG_FILES = false;
    private static final String DEFAULT_DEPENDENCIES = "";
    private static final String DEFAULT_REPLACED_PACKAGES = "";

    private static final SetupType DEFAULT_SETUP_TYPE = SetupType.DEFAULT;
    private static final String DEFAULT_POST_INSTALL_APP_ID = "";
    private static final String DEFAULT_PRE_UNINSTALL_APP_ID = "";

    private boolean overwriteNeverAsConfigFiles = DEFAULT_OVERWRITE_NEVER_AS_CONFIG_FILES;
    private String dependencies = DEFAULT_DEPENDENCIES;
    private String replacedPackages = DEFAULT_REPLACED_PACKAGES;

    /**
     * REQUIRE_64BIT_VM and DEFAULT_REQUIRE_64BIT_VM are not declared here but come from a
     * supertype; UnixArchiveFile and UnixInstallerFile use the same names, so the key is the same
     * across these media types.
     */
    private boolean require64BitVm = DEFAULT_REQUIRE_64BIT_VM;

    private SetupType setupType = DEFAULT_SETUP_TYPE;
    private String postInstallAppId = DEFAULT_POST_INSTALL_APP_ID;
    private String preUninstallAppId = DEFAULT_PRE_UNINSTALL_APP_ID;

    /**
     * elementName goes to the superclass, and all four script objects are bound to the same root
     * config.
     */
    protected PackageArchiveFile(TransformableConfig configContext, String elementName) {
        super(configContext, elementName);
        // getRoot() is usable here because super(...) has already run.
        preInstallScript = new ExtraContent(getRoot());
        postInstallScript = new ExtraContent(getRoot());
        preUninstallScript = new ExtraContent(getRoot());
        postUninstallScript = new ExtraContent(getRoot());
    }

    @Override
    protected String getDefaultInstallDir() {
        // The returned string keeps the ${compiler:sys.shortName} variable unexpanded as the last
        // path segment below /opt.
        return "/opt/${compiler:sys.shortName}";
    }

    @Override
    public MediaPlatformType getPlatformType() {
        return MediaPlatformType.UNIX;
    }

    public ExtraContent getPreInstallScript() {
        return preInstallScript;
    }

    public ExtraContent getPostInstallScript() {
        return postInstallScript;
    }

    public ExtraContent getPreUninstallScript() {
        return preUninstallScript;
    }

    public ExtraContent getPostUninstallScript() {
        return postUninstallScript;
    }

    public boolean isOverwriteNeverAsConfigFiles() {
        return overwriteNeverAsConfigFiles;
    }

    public void setOverwriteNeverAsConfigFiles(boolean overwriteNeverAsConfigFiles) {
        // The event fires before the assignment, so that this.overwriteNeverAsConfigFiles still
        // holds the old value when it is passed; swapping the two lines would report the new value
        // as both old and new. Every setter in this class keeps that order.
        firePropertyChange(OVERWRITE_NEVER_AS_CONFIG_FILES, this.overwriteNeverAsConfigFiles, overwriteNeverAsConfigFiles);
        this.overwriteNeverAsConfigFiles = overwriteNeverAsConfigFiles;
    }

    /**
     * The setter stores the text unchanged, and the getter hands that stored text to resolvePath
     * with the expand flag. Replaced packages work the same way.
     */
    public String getDependencies(boolean expand) {
        return resolvePath(dependencies, expand);
    }

    public void setDependencies(String dependencies) {
        firePropertyChange(DEPENDENCIES, this.dependencies, dependencies);
        this.dependencies = dependencies;
    }

    public String getReplacedPackages(boolean expand) {
        return resolvePath(replacedPackages, expand);
    }

    public void setReplacedPackages(String replacedPackages) {
        firePropertyChange(REPLACED_PACKAGES, this.replacedPackages, replacedPackages);
        this.replacedPackages = replacedPackages;
    }

    @Override
    public boolean isRequire64BitVm() {
        return require64BitVm;
    }

    @Override
    public void setRequire64BitVm(boolean require64BitVm) {
        firePropertyChange(REQUIRE_64BIT_VM, this.require64BitVm, require64BitVm);
        this.require64BitVm = require64BitVm;
    }

    public SetupType getSetupType() {
        return setupType;
    }

    public void setSetupType(SetupType setupType) {
        firePropertyChange(SETUP_TYPE, this.setupType, setupType);
        this.setupType = setupType;
    }

    /**
     * Unlike the dependency strings, both application IDs are returned as stored, with no
     * resolvePath step.
     */
    public String getPostInstallAppId() {
        return postInstallAppId;
    }

    public void setPostInstallAppId(String postInstallApp) {
        firePropertyChange(POST_INSTALL_APP_ID, this.postInstallAppId, postInstallApp);
        this.postInstallAppId = postInstallApp;
    }

    public String getPreUninstallAppId() {
        return preUninstallAppId;
    }

    public void setPreUninstallAppId(String preUninstallAppId) {
        firePropertyChange(PRE_UNINSTALL_APP_ID, this.preUninstallAppId, preUninstallAppId);
        this.preUninstallAppId = preUninstallAppId;
    }

    @Override
    protected void writeElement(Element element) {
        // super.writeElement runs first, so the inherited settings precede these; each key written
        // here needs a matching read in readElement.
        super.writeElement(element);
        writeValue(element, OVERWRITE_NEVER_AS_CONFIG_FILES, overwriteNeverAsConfigFiles, DEFAULT_OVERWRITE_NEVER_AS_CONFIG_FILES);
        writeValue(element, DEPENDENCIES, dependencies, DEFAULT_DEPENDENCIES);
        writeValue(element, REPLACED_PACKAGES, replacedPackages, DEFAULT_REPLACED_PACKAGES);
        writeValue(element, REQUIRE_64BIT_VM, require64BitVm, DEFAULT_REQUIRE_64BIT_VM);
        writeValue(element, SETUP_TYPE, setupType, DEFAULT_SETUP_TYPE);
        writeValue(element, POST_INSTALL_APP_ID, postInstallAppId, DEFAULT_POST_INSTALL_APP_ID);
        writeValue(element, PRE_UNINSTALL_APP_ID, preUninstallAppId, DEFAULT_PRE_UNINSTALL_APP_ID);
        // The script sub-elements are written after all the scalar values.
        writeSubElement(preInstallScript, PRE_INSTALL_SCRIPT, element);
        writeSubElement(postInstallScript, POST_INSTALL_SCRIPT, element);
        writeSubElement(preUninstallScript, PRE_UNINSTALL_SCRIPT, element);
        writeSubElement(postUninstallScript, POST_UNINSTALL_SCRIPT, element);
    }

    @Override
    protected void readElement(Element element) {
        // The fields are assigned directly rather than through the setters, so these assignments
        // fire no property-change events of their own. Each read helper receives the field's
        // current value, which on a newly built object is its declared default.
        super.readElement(element);
        overwriteNeverAsConfigFiles = readBoolean(element, OVERWRITE_NEVER_AS_CONFIG_FILES, overwriteNeverAsConfigFiles);
        dependencies = readString(element, DEPENDENCIES, dependencies);
        replacedPackages = readString(element, REPLACED_PACKAGES, replacedPackages);
        require64BitVm = readBoolean(element, REQUIRE_64BIT_VM, require64BitVm);
        // readEnum's result is cast back to SetupType; the current setupType is the value it
        // receives.
        setupType = (SetupType) readEnum(element, SETUP_TYPE, setupType);
        postInstallAppId = readString(element, POST_INSTALL_APP_ID, postInstallAppId);
        preUninstallAppId = readString(element, PRE_UNINSTALL_APP_ID, preUninstallAppId);
        // The scripts are read into the existing final objects, in the same order writeElement
        // wrote them.
        readSubElement(preInstallScript, PRE_INSTALL_SCRIPT, element);
        readSubElement(postInstallScript, POST_INSTALL_SCRIPT, element);
        readSubElement(preUninstallScript, PRE_UNINSTALL_SCRIPT, element);
        readSubElement(postUninstallScript, POST_UNINSTALL_SCRIPT, element);
    }
}
