/*
 * Holds the settings of a Linux Deb archive media file: bzip compression, package description,
 * maintainer email and an optional architecture, on top of what PackageArchiveFile keeps. Each
 * setter fires a property change with the old and new value, then stores the new value.
 * writeElement and readElement save and load these fields on the media file's element after the
 * superclass has handled its own values. createCompilerTask passes this config and the compiler
 * context to a DebInstallerBuilder task.
 */
package com.install4j.config.installer;

import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.unix.DebInstallerBuilder;

import org.jdom2.Element;

public class DebianArchiveFile extends PackageArchiveFile {
    public static final String ELEMENT_NAME = "linuxDeb";

    private static final String DISPLAY_NAME = "Linux Deb Archive";

    public static final String BZIP = "bzip";
    public static final String DESCRIPTION = "description";
    public static final String MAINTAINER_EMAIL = "maintainerEmail";
    public static final String ARCHITECTURE_SET = "architectureSet";
    public static final String ARCHITECTURE = "architecture";

    /**
     * Each default is both the starting value of its field and the value that writeElement hands
     * to writeValue alongside that field.
     */
    private static final boolean DEFAULT_BZIP = false;
    private static final String DEFAULT_DESCRIPTION = "";
    private static final String DEFAULT_MAINTAINER_EMAIL = "";
    private static final boolean DEFAULT_ARCHITECTURE_SET = false;
    private static final String DEFAULT_ARCHITECTURE = "";

    private boolean bzip = DEFAULT_BZIP;
    private String description = DEFAULT_DESCRIPTION;
    private String maintainerEmail = DEFAULT_MAINTAINER_EMAIL;
    private boolean architectureSet = DEFAULT_ARCHITECTURE_SET;
    private String architecture = DEFAULT_ARCHITECTURE;

    public DebianArchiveFile(TransformableConfig configContext) {
        super(configContext, ELEMENT_NAME);
    }

    /**
     * The display name becomes the bean ID, so a new Deb media file starts out named "Linux Deb
     * Archive".
     */
    @Override
    public void initName() {
        setBeanId(DISPLAY_NAME);
    }

    public boolean isBzip() {
        return bzip;
    }

    /**
     * With expand true, variables in the stored text are resolved by resolvePath; with false, the
     * raw text is returned.
     */
    public String getMaintainerEmail(boolean expand) {
        return resolvePath(maintainerEmail, expand);
    }

    public String getDescription(boolean expand) {
        return resolvePath(description, expand);
    }

    public void setBzip(boolean bzip) {
        firePropertyChange(BZIP, this.bzip, bzip);
        this.bzip = bzip;
    }

    public void setDescription(String description) {
        firePropertyChange(DESCRIPTION, this.description, description);
        this.description = description;
    }

    public void setMaintainerEmail(String maintainerEmail) {
        firePropertyChange(MAINTAINER_EMAIL, this.maintainerEmail, maintainerEmail);
        this.maintainerEmail = maintainerEmail;
    }

    /**
     * Built from the application's short name with variables resolved, then lowercased: a short
     * name "MyApp" gives the package name "myapp".
     */
    public String getPackageName() {
        return getInstaller().getApplicationSettings().getShortName(true).toLowerCase();
    }

    /**
     * The flag is stored apart from the architecture text, and clearing it does not clear that
     * text.
     */
    public boolean isArchitectureSet() {
        return architectureSet;
    }

    public void setArchitectureSet(boolean architectureSet) {
        firePropertyChange(ARCHITECTURE_SET, this.architectureSet, architectureSet);
        this.architectureSet = architectureSet;
    }

    public String getArchitecture(boolean expand) {
        return resolvePath(architecture, expand);
    }

    public void setArchitecture(String architecture) {
        firePropertyChange(ARCHITECTURE, this.architecture, architecture);
        this.architecture = architecture;
    }

    @Override
    public CompilerTask createCompilerTask(CompilerContext compilerContext) {
        return new DebInstallerBuilder(this, compilerContext);
    }

    /**
     * The superclass writes its values first; the Deb fields are then added to the same element.
     */
    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        writeValue(element, BZIP, bzip, DEFAULT_BZIP);
        writeValue(element, DESCRIPTION, description, DEFAULT_DESCRIPTION);
        writeValue(element, MAINTAINER_EMAIL, maintainerEmail, DEFAULT_MAINTAINER_EMAIL);
        writeValue(element, ARCHITECTURE_SET, architectureSet, DEFAULT_ARCHITECTURE_SET);
        writeValue(element, ARCHITECTURE, architecture, DEFAULT_ARCHITECTURE);
    }

    /**
     * Each field passes its current value as the fallback, so an absent value keeps whatever the
     * field already holds.
     */
    @Override
    protected void readElement(Element element) {
        super.readElement(element);
        bzip = readBoolean(element, BZIP, bzip);
        description = readString(element, DESCRIPTION, description);
        maintainerEmail = readString(element, MAINTAINER_EMAIL, maintainerEmail);
        architectureSet = readBoolean(element, ARCHITECTURE_SET, architectureSet);
        architecture = readString(element, ARCHITECTURE, architecture);
    }
}
