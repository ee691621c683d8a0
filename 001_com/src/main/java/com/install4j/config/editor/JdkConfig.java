/*
 * Describes one JDK for the code editor: its home directory, javadoc directory, version string and
 * a JRE-only flag, each changed through a setter that fires a property change event before
 * storing. readElement and writeElement let the superclass handle its data first, then map the
 * four fields to attributes, using empty strings and false as defaults. The interfaces are
 * satisfied by returning this object itself, so the JDK acts as its own parent config and editor
 * setting.
 */
package com.install4j.config.editor;

import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.internal.model.ModelEntry;
import com.welneria.internal.util.ConfigParent;
import com.install4j.config.ComponentConfig;

import org.jdom2.Element;

public class JdkConfig extends ComponentConfig implements EditableSetting, ModelEntry, ConfigParent {

    public static final String JDK_TAG = "jdk";

    private static final String JAVA_HOME_ATTRIBUTE = "javaHome";
    private static final String JAVADOC_DIRECTORY_ATTRIBUTE = "javadocDirectory";
    private static final String VERSION_ATTRIBUTE = "version";
    private static final String JRE_ONLY_ATTRIBUTE = "jreOnly";

    /**
     * The empty defaults are both the initial values and the default arguments passed to
     * writeStringAttribute, so a change here alters both.
     */
    private static final String EMPTY_JAVA_HOME = "";
    private static final String EMPTY_JAVADOC_DIRECTORY = "";
    private static final String EMPTY_VERSION = "";
    private static final boolean JRE_ONLY_DEFAULT = false;

    private String javaHome = EMPTY_JAVA_HOME;
    private String javadocDirectory = EMPTY_JAVADOC_DIRECTORY;
    private String version = EMPTY_VERSION;
    private boolean jreOnly = JRE_ONLY_DEFAULT;

    /**
     * JDKs belong to the global settings, not to a project, so they have no root.
     */
    public JdkConfig() {
        super(null, JDK_TAG);
    }

    public JdkConfig(String javaHome, String version, String javadocDirectory) {
        // Fields are assigned directly, so no change events fire, and jreOnly keeps its default of
        // false.
        super(null, JDK_TAG, "0");
        this.javaHome = javaHome;
        this.version = version;
        this.javadocDirectory = javadocDirectory;
    }

    public String getDisplayName() {
        return getConfiguredName(false);
    }

    @Override
    public String getJavaHome() {
        return javaHome;
    }

    @Override
    public void setJavaHome(String javaHome) {
        // As in the other setters, the event fires before the field changes, so a listener that
        // calls the getter during notification sees the old value.
        firePropertyChange(JAVA_HOME_ATTRIBUTE, this.javaHome, javaHome);
        this.javaHome = javaHome;
    }

    @Override
    public String getJavadocDirectory() {
        return javadocDirectory;
    }

    @Override
    public void setJavadocDirectory(String javadocDirectory) {
        firePropertyChange(JAVADOC_DIRECTORY_ATTRIBUTE, this.javadocDirectory, javadocDirectory);
        this.javadocDirectory = javadocDirectory;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String version) {
        firePropertyChange(VERSION_ATTRIBUTE, this.version, version);
        this.version = version;
    }

    @Override
    public boolean isJreOnly() {
        return jreOnly;
    }

    @Override
    public void setJreOnly(boolean jreOnly) {
        firePropertyChange(JRE_ONLY_ATTRIBUTE, this.jreOnly, jreOnly);
        this.jreOnly = jreOnly;
    }

    @Override
    protected void readElement(Element node) {
        super.readElement(node);
        // Each read is given the field's current value as its default argument, for example the
        // javaHome set by the three-argument constructor.
        javaHome = readStringAttribute(node, JAVA_HOME_ATTRIBUTE, javaHome);
        javadocDirectory = readStringAttribute(node, JAVADOC_DIRECTORY_ATTRIBUTE, javadocDirectory);
        version = readStringAttribute(node, VERSION_ATTRIBUTE, version);
        jreOnly = readBooleanAttribute(node, JRE_ONLY_ATTRIBUTE, jreOnly);
    }

    @Override
    protected void writeElement(Element node) {
        super.writeElement(node);
        writeStringAttribute(node, JAVA_HOME_ATTRIBUTE, javaHome, EMPTY_JAVA_HOME);
        writeStringAttribute(node, JAVADOC_DIRECTORY_ATTRIBUTE, javadocDirectory, EMPTY_JAVADOC_DIRECTORY);
        writeStringAttribute(node, VERSION_ATTRIBUTE, version, EMPTY_VERSION);
        writeBooleanAttribute(node, JRE_ONLY_ATTRIBUTE, jreOnly, JRE_ONLY_DEFAULT);
    }

    /**
     * The name of the JDK as the code editor's settings set it.
     */
    @Override
    public void setName(String name) {
        // There is no separate name field; the name passed here becomes the bean id, so renaming
        // also changes the id.
        setBeanId(name);
    }

    /**
     * An independent copy with the same ID.
     */
    @Override
    public JdkConfig copy() {
        // The cast assumes copyForConfig returns a JdkConfig; any other type makes this throw a
        // ClassCastException.
        return (JdkConfig) copyForConfig();
    }

    public JdkConfig getSelf() {
        return this;
    }

    @Override
    public ConfigParent getParentConfig() {
        // Both interface methods route through getSelf, so this object is its own parent config
        // and its own editor setting.
        return getSelf();
    }

    @Override
    public EditableSetting getEditorJdk() {
        return getSelf();
    }
}
