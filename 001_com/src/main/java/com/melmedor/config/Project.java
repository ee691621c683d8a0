package com.melmedor.config;

import com.melmedor.config.settings.RuntimeRequirements;
import com.welneria.internal.util.XmlProperties;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.JDOMException;

/** A project of the exe maker: the settings of one Windows executable, saved as XML. */
public class Project extends TransformableConfig {
    private static final String ROOT_NAME = "melmedor";

    private final ProjectOptions projectOptions;
    private transient Owner owner;
    private transient SettingsProvider settingsProvider;
    private transient ExeProjectContext variables;
    private transient JavaRequirementsProvider javaRequirements;
    private final ExecutableSettings executableSettings = new ExecutableSettings(this);
    private final JreSettings jreSettings = new JreSettings(this);
    private final SplashScreen2 splashScreen = new SplashScreen2(this);
    private final ExtraFiles extraFiles = new ExtraFiles(this);
    private String baseDirectory = "";
    private transient boolean changed;

    public Project(ProjectOptions projectOptions) {
        this.projectOptions = projectOptions;
        PropertyChangeListener changeListener = event -> changed = true;
        for (XmlProperties settings : settings()) {
            settings.addPropertyChangeListener(changeListener);
        }
    }

    /**
     * The settings of a launcher that lives inside another project: its owner supplies the base
     * directory, the settings provider the general settings, variables resolves compiler variables
     * and the requirements provider the Java requirements.
     */
    public Project(Owner owner, SettingsProvider settingsProvider, ExeProjectContext variables, JavaRequirementsProvider javaRequirements) {
        this(new ProjectOptions());
        this.owner = owner;
        this.settingsProvider = settingsProvider;
        this.variables = variables;
        this.javaRequirements = javaRequirements;
    }

    /** Reads the project file; without one, a new project. */
    public static Project readProject(String file, ProjectOptions projectOptions) throws IOException, JDOMException {
        Project project = new Project(projectOptions);
        if (file == null) {
            return project;
        }
        project.readFrom(new File(file), false);
        return project;
    }

    /** A new project, or the project read from file when one is given. */
    public static Project create(File file, ProjectOptions projectOptions) throws IOException, JDOMException {
        return file == null ? new Project(projectOptions) : readProject(file.getPath(), projectOptions);
    }

    private List<XmlProperties> settings() {
        return List.of(executableSettings, jreSettings, splashScreen, extraFiles);
    }

    public ProjectOptions getProjectOptions() {
        return projectOptions;
    }

    public ExecutableSettings getExecutableSettings() {
        return executableSettings;
    }

    public JreSettings getJreSettings() {
        return jreSettings;
    }

    public SplashScreen2 getSplashScreen() {
        return splashScreen;
    }

    public ExtraFiles getExtraFiles() {
        return extraFiles;
    }

    /** The general settings (the base directory) are kept by the project itself. */
    public Project getGeneralSettings() {
        return this;
    }

    /** The application's name: the name of its executable. */
    public String getApplicationName(boolean resolve) {
        if (settingsProvider != null) {
            return settingsProvider.getApplicationName(resolve);
        }
        return executableSettings.getExecutableName(resolve);
    }

    public void setApplicationName(String name) {
        executableSettings.setExecutableName(name);
    }

    public void setBaseDirectory(String baseDirectory) {
        String old = this.baseDirectory;
        this.baseDirectory = baseDirectory;
        changed |= !old.equals(baseDirectory);
    }

    public boolean getOption(String key, boolean fallback) {
        return projectOptions.getOption(key, fallback);
    }

    public ExeProjectContext getVariableResolver() {
        return getPathResolver();
    }

    public boolean isUnchanged() {
        return !changed;
    }

    public String getFilePath() {
        return getConfigPath();
    }

    /** Saves the project to file, which becomes its file. */
    public void setFile(File file) throws IOException, JDOMException {
        load(file);
        changed = false;
    }

    public void addListener(PropertyChangeListener listener) {
        for (XmlProperties settings : settings()) {
            settings.addPropertyChangeListener(listener);
        }
    }

    public void removeListener(PropertyChangeListener listener) {
        for (XmlProperties settings : settings()) {
            settings.removePropertyChangeListener(listener);
        }
    }

    public Owner getOwner() {
        return owner;
    }

    public SettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public JavaRequirementsProvider getJavaRequirements() {
        return javaRequirements;
    }

    /** The exe maker has no compiler variables: text is used as written. */
    @Override
    public ExeProjectContext getPathResolver() {
        if (variables != null) {
            return variables;
        }
        return new ExeProjectContext() {
            @Override
            public String resolve(String text) {
                return text;
            }

            @Override
            public String unresolve(String path) {
                return path;
            }

            @Override
            public boolean isDefined(String name) {
                return false;
            }

            @Override
            public String getValue(String context, String name) {
                return null;
            }
        };
    }

    @Override
    protected String getDefaultVersion() {
        return "1";
    }

    @Override
    protected int getSequenceNumber() {
        return 1;
    }

    @Override
    protected File getTransformDir() {
        return null;
    }

    @Override
    public String getBaseDirectory() {
        return owner != null ? owner.getBaseDirectory().getPath() : baseDirectory;
    }

    @Override
    protected String getRootName() {
        return ROOT_NAME;
    }

    /** Writes the state into the root element. */
    @Override
    protected void readState(Element rootElement) {
        writeValue(rootElement, "baseDirectory", baseDirectory, "");
        for (XmlProperties settings : settings()) {
            settings.write(rootElement);
        }
    }

    /** Loads the state from the root element. */
    @Override
    protected void writeState(Element rootElement) {
        baseDirectory = readPath(rootElement, "baseDirectory", "");
        for (XmlProperties settings : settings()) {
            settings.read(rootElement);
        }
        changed = false;
    }

    /** Writes the settings into the element of the config that holds this project. */
    @Override
    protected void writeXml(Element element) {
        for (XmlProperties settings : settings()) {
            settings.write(element);
        }
    }

    @Override
    protected void readXml(Element element) {
        for (XmlProperties settings : settings()) {
            settings.read(element);
        }
    }

    /** The config that holds an embedded project. */
    public interface Owner {
        File getBaseDirectory();
    }

    /** Gives an embedded project the general settings of the project that holds it. */
    public interface SettingsProvider {
        BaseSettings getBaseSettings();

        String getApplicationName(boolean resolve);

        String getVersion(boolean resolve);
    }

    /** Gives an embedded project the Java version range and runtime it requires. */
    public interface JavaRequirementsProvider {
        String getJavaMinVersion();

        boolean isForceMinJavaVersion();

        String getJavaMaxVersion();

        RuntimeRequirements getRuntimeRequirements();

        boolean isRequireJdk();

        boolean isInstaller();
    }
}
