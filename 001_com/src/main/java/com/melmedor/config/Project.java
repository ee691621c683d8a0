/*
 * Holds the settings of one executable and saves and loads them through the XML hooks it inherits.
 * The four settings objects in settings() are written and read in a fixed order. changeSources()
 * also lists their nested parts, so that one listener added through addListener hears every edit.
 * The changed flag is raised by that listener and by setBaseDirectory, and cleared after the state
 * is loaded or setFile returns. An owner, settings provider or variables passed to the second
 * constructor take precedence for the base directory, the application name and path resolution.
 */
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
    /**
     * Only the four-argument constructor sets these transient fields. The one-argument constructor
     * and readProject leave them null, which sends each getter below down its fallback branch.
     */
    private transient Owner owner;
    private transient SettingsProvider settingsProvider;
    private transient ExeProjectContext variables;
    private transient JavaRequirementsProvider javaRequirements;
    private final ExecutableSettings executableSettings = new ExecutableSettings(this);
    private final JreSettings jreSettings = new JreSettings(this);
    private final SplashScreen2 splashScreen = new SplashScreen2(this);
    private final ExtraFiles extraFiles = new ExtraFiles(this);
    private final LauncherInfo launcherInfo = new LauncherInfo(this);
    /**
     * launcherInfo and libraryFiles appear in neither settings() nor changeSources(), so this
     * class does not write them to XML and their edits do not mark the project changed.
     */
    private final LibraryFile libraryFiles = new LibraryFile();
    private String baseDirectory = "";
    private transient boolean changed;

    public Project(ProjectOptions projectOptions) {
        this.projectOptions = projectOptions;
        // The listener is registered on every change source, so any property event from the
        // settings or their nested parts marks the project changed.
        addListener(event -> changed = true);
    }

    public Project(Owner owner, SettingsProvider settingsProvider, ExeProjectContext variables, JavaRequirementsProvider javaRequirements) {
        // Delegating first gives this instance a fresh ProjectOptions and the change listener
        // before the collaborators are stored.
        this(new ProjectOptions());
        this.owner = owner;
        this.settingsProvider = settingsProvider;
        this.variables = variables;
        this.javaRequirements = javaRequirements;
    }

    /** Reads the project file; without one, a new project. */
    public static Project readProject(String file, ProjectOptions projectOptions) throws IOException, JDOMException {
        Project project = new Project(projectOptions);
        // A null name gives an unsaved project with default settings rather than an exception.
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

    /**
     * The order here is the order in which the settings are written into the XML and read back
     * from it.
     */
    private List<XmlProperties> settings() {
        return List.of(executableSettings, jreSettings, splashScreen, extraFiles);
    }

    /** The settings and the parts they hold, which fire their own change events. */
    private List<XmlProperties> changeSources() {
        // Ten sources: the four settings plus version info, class path, module path,
        // version-specific options, status line and version line.
        return List.of(executableSettings, executableSettings.getVersionInfoSettings(), jreSettings, jreSettings.getClassPath(),
                jreSettings.getModulePath(), jreSettings.getVersionSpecificOptions(), splashScreen, splashScreen.getStatusLine(),
                splashScreen.getVersionLine(), extraFiles);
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

    public LauncherInfo getLauncherInfo() {
        return launcherInfo;
    }

    public LibraryFile getLibraryFiles() {
        return libraryFiles;
    }

    /** The general settings (the base directory) are kept by the project itself. */
    public Project getGeneralSettings() {
        return this;
    }

    /** The application's name: the name of its executable. */
    public String getApplicationName(boolean resolve) {
        // Precedence is the settings provider, then a non-empty launcher name, then the executable
        // name. For example, with no provider and a launcher name of App, App is returned even
        // when resolve is set, since only the last branch passes resolve on.
        if (settingsProvider != null) {
            return settingsProvider.getApplicationName(resolve);
        }
        if (!launcherInfo.getName().isEmpty()) {
            return launcherInfo.getName();
        }
        return executableSettings.getExecutableName(resolve);
    }

    public void setApplicationName(String name) {
        // Only the executable name is set, so getApplicationName returns it only when there is no
        // settings provider and the launcher name is empty.
        executableSettings.setExecutableName(name);
    }

    public void setBaseDirectory(String baseDirectory) {
        String old = this.baseDirectory;
        this.baseDirectory = baseDirectory;
        // The flag is only ever raised here. Setting the value back to the old one does not undo
        // an earlier change.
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
        // The flag is cleared only after load returns. If load throws, the changed state stays as
        // it was.
        load(file);
        changed = false;
    }

    public void addListener(PropertyChangeListener listener) {
        for (XmlProperties settings : changeSources()) {
            settings.addPropertyChangeListener(listener);
        }
    }

    public void removeListener(PropertyChangeListener listener) {
        // Removal works only with the same listener instance that was added to these ten sources.
        for (XmlProperties settings : changeSources()) {
            settings.removePropertyChangeListener(listener);
        }
    }

    /**
     * Readies a project held by another config for reading its paths: without a file of its own,
     * it takes the file of the project its owner belongs to, so that a relative base directory
     * and relative entries resolve against that file's folder as they do in the owner's project.
     */
    public void initialize() {
        // Nothing happens when the project already has a file, or when the owner is not a
        // RootedConfig with a root.
        if (getConfigFile() == null && owner instanceof RootedConfig rootedOwner && rootedOwner.getRoot() != null) {
            setConfigFile(rootedOwner.getRoot().getConfigFile());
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
        // Without supplied variables, a new pass-through resolver is built on every call: resolve
        // and unresolve return their input, isDefined is false and getValue is null.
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
        // Precedence is the owner's base directory, then the stored one, then the launcher's home
        // directory when the stored one is empty. For example, with no owner and the default empty
        // string, the home directory is returned.
        return owner != null ? owner.getBaseDirectory().getPath() : baseDirectory.isEmpty() ? launcherInfo.getHomeDir() : baseDirectory;
    }

    @Override
    protected String getRootName() {
        return ROOT_NAME;
    }

    /** Writes the state into the root element. */
    @Override
    protected void readState(Element rootElement) {
        // The base directory is written with an empty default, ahead of the four settings in
        // settings() order.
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
        // Cleared after every value is read, so a project that was just loaded reports
        // isUnchanged.
        changed = false;
    }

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

    public interface Owner {
        File getBaseDirectory();
    }

    public interface SettingsProvider {
        BaseSettings getBaseSettings();

        String getApplicationName(boolean resolve);

        String getVersion(boolean resolve);
    }

    public interface JavaRequirementsProvider {
        String getJavaMinVersion();

        boolean isForceMinJavaVersion();

        String getJavaMaxVersion();

        RuntimeRequirements getRuntimeRequirements();

        boolean isRequireJdk();

        boolean isInstaller();
    }
}
