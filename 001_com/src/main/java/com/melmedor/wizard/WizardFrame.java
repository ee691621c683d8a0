/*
 * Main wizard window: it holds the current Project in a ConfigManager, builds one page per step,
 * registers the step tree and sends each step change to its page. The constructor sets an empty
 * Project and then creates the pages on the event dispatch thread. activatePage calls
 * stepActivated on the page being shown; the compile step also starts a build, and the pseudo id
 * "dialogCompleted" checks for unsaved changes. setConfig installs a listener that marks the
 * project modified on each edit, and confirmUnsavedChanges and requestExit use that flag before
 * saving or quitting. The compile step cannot be picked from the step list.
 */
package com.melmedor.wizard;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.wizard.AbstractWizardFrame;
import com.welneria.internal.wizard.StepChangeListener;
import com.melmedor.ConfigManager;
import com.melmedor.Dialogs;
import com.melmedor.ExeApp;
import com.melmedor.config.ConfigListener;
import com.melmedor.config.ConfigProvider;
import com.melmedor.config.Project;
import com.melmedor.config.ProjectOptions;
import com.melmedor.config.TransformableConfig;
import com.melmedor.ui.config.ApplicationConfigPanel;
import com.melmedor.ui.config.ArchitectureConfigPanel;
import com.melmedor.ui.config.CompilePage;
import com.melmedor.ui.config.ExecutableConfigPanel;
import com.melmedor.ui.config.FinishPage;
import com.melmedor.ui.config.IconPage;
import com.melmedor.ui.config.JavaInvocationConfigPanel;
import com.melmedor.ui.config.JrePage;
import com.melmedor.wizard.steps.ManifestPage;
import com.melmedor.wizard.steps.MessagesPage;
import com.melmedor.wizard.steps.NativeLibPage;
import com.melmedor.wizard.steps.ProjectTypePage;
import com.melmedor.wizard.steps.RedirectionPage;
import com.melmedor.wizard.steps.SearchSequencePage;
import com.melmedor.wizard.steps.ServicePage;
import com.melmedor.ui.config.SingleInstancePage;
import com.melmedor.wizard.steps.SingleInstanceStep;
import com.melmedor.wizard.steps.SplashScreenPage;
import com.melmedor.wizard.steps.TextLinesPage;
import com.melmedor.ui.config.VersionInfoPage;
import com.melmedor.wizard.steps.VersionInfoStep;
import com.melmedor.wizard.steps.VmTypePage;
import com.melmedor.wizard.steps.WelcomePage;
import com.melmedor.ui.chooser.ChooserFactory;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.api.Util;
import com.install4j.runtime.filechooser.DirectoryChooser;
import com.install4j.runtime.filechooser.FileChooser;

import java.awt.Dimension;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class WizardFrame extends AbstractWizardFrame implements StepChangeListener, ConfigProvider, VariableButtonFactory, ChooserFactory {
    /**
     * Each *_ID is the key used in registerSteps, in setPanel within createSteps and in the switch
     * of activatePage, so all three must use the same constants; each *_TITLE is the label added
     * with its id.
     */
    public static final String WELCOME_ID = "welcome";
    public static final String WELCOME_TITLE = "Welcome";
    public static final String PROJECT_TYPE_ID = "projectType";
    public static final String PROJECT_TYPE_TITLE = "Project type";
    public static final String APPLICATION_ID = "application";
    public static final String APPLICATION_TITLE = "Application info";
    public static final String EXECUTABLE_ID = "executable";
    public static final String EXECUTABLE_TITLE = "Executable info";
    public static final String REDIRECTION_ID = "redirection";
    public static final String REDIRECTION_TITLE = "Redirection";
    public static final String SINGLE_INSTANCE_TITLE = "Single instance mode";
    public static final String SERVICE_ID = "service";
    public static final String SERVICE_TITLE = "Service options";
    public static final String VERSION_INFO_ID = "versionInfo";
    public static final String VERSION_INFO_TITLE = "Version info";
    public static final String ARCHITECTURE_ID = "architecture";
    public static final String ARCHITECTURE_TITLE = "Architecture (32/64/ARM)";
    public static final String MANIFEST_ID = "manifest";
    public static final String SINGLE_INSTANCE_ID = "singleInstance";
    public static final String MANIFEST_TITLE = "Manifest options";
    public static final String JAVA_ID = "java";
    public static final String JAVA_TITLE = "Java invocation";
    public static final String NATIVE_LIB_ID = "nativeLib";
    public static final String NATIVE_LIB_TITLE = "Native libraries";
    public static final String JRE_ID = "jre";
    public static final String JRE_TITLE = "JRE";
    public static final String SEARCH_SEQUENCE_ID = "searchSequence";
    public static final String SEARCH_SEQUENCE_TITLE = "Search sequence";
    public static final String VM_TYPE_ID = "vmType";
    public static final String VM_TYPE_TITLE = "Preferred VM";
    public static final String SPLASH_SCREEN_ID = "splashScreen";
    public static final String SPLASH_SCREEN_TITLE = "Splash screen";
    public static final String TEXT_LINES_ID = "textLines";
    public static final String TEXT_LINES_TITLE = "Text lines";
    public static final String MESSAGES_ID = "messages";
    public static final String MESSAGES_TITLE = "Messages";
    public static final String COMPILE_ID = "compile";
    public static final String COMPILE_TITLE = "Compile executable";
    public static final String FINISHED_ID = "finished";
    public static final String FINISHED_TITLE = "Finished";

    private static final String APP_TITLE = ExeApp.APP_NAME;
    /**
     * Initial frame size, returned by getDefaultWidth and getDefaultHeight; customizeFrame sets a
     * smaller minimum of 650 by 450.
     */
    private static final int DEFAULT_WIDTH = 850;
    private static final int DEFAULT_HEIGHT = 650;

    /**
     * confirmUnsavedChanges compares the answer with JOptionPane.YES_OPTION (0) and CANCEL_OPTION
     * (2); any other answer, such as 1, returns true without saving.
     */
    private static final String[] SAVE_OPTIONS = {"Save", "Don't Save", "Cancel"};

    private static final String[] YES_NO_OPTIONS = {"Yes", "No", "Cancel"};

    /**
     * Page fields are null until createSteps runs, and activatePage dereferences them without a
     * check.
     */
    protected WelcomePage welcomeStep;
    protected ProjectTypePage projectTypeStep;
    protected ApplicationConfigPanel applicationStep;
    protected ExecutableConfigPanel executableStep;
    protected RedirectionPage redirectionStep;
    protected SingleInstancePage singleInstanceStep;
    protected ServicePage serviceStep;
    protected VersionInfoPage versionInfoStep;
    protected ArchitectureConfigPanel architectureStep;
    protected ManifestPage manifestStep;
    protected JavaInvocationConfigPanel javaStep;
    protected NativeLibPage nativeLibStep;
    protected JrePage jreStep;
    protected SearchSequencePage searchSequenceStep;
    protected VmTypePage vmTypeStep;
    protected SplashScreenPage splashScreenStep;
    protected TextLinesPage textLinesStep;
    protected MessagesPage messagesStep;
    protected CompilePage compileStep;
    protected FinishPage finishedStep;

    /**
     * Set true by requestExit just before the frame closes, and reset to false by every page
     * activation.
     */
    protected boolean exiting = false;
    /**
     * Empty until the first stepChanged call.
     */
    protected String currentStepId = "";

    /**
     * Keeps reportLoadError from showing its dialog more than once per frame.
     */
    private boolean loadErrorShown = false;

    /**
     * Holds the current Project and the modified flag, and sends config events to the listeners
     * added through addConfigListener.
     */
    private ConfigManager configManager = new ConfigManager();

    /** True while a new item is created step by step; false while an existing one is edited. */
    private boolean createMode;

    public WizardFrame() {
        super(null, APP_TITLE);
        // Set on the manager directly, so unlike setConfig no listener marks this empty project
        // modified.
        configManager.setConfig(new Project(new ProjectOptions()));
        // Pages must be created on the event dispatch thread; from any other thread invokeAndWait
        // blocks until initSteps has finished.
        if (SwingUtilities.isEventDispatchThread()) {
            initSteps();
        } else {
            try {
                SwingUtilities.invokeAndWait(this::initSteps);
            } catch (InterruptedException | InvocationTargetException e) {
                // If the wait is interrupted or initSteps throws, the error is printed and the
                // constructor returns, possibly with page fields still null.
                e.printStackTrace();
            }
        }
    }

    public Project getConfig() {
        // Both setters store a Project, so the cast holds for configs set through this class.
        return (Project) configManager.getConfig();
    }

    @Override
    public TransformableConfig getBaseConfig() {
        return getConfig();
    }

    public void setConfig(Project config) {
        // Each call adds a new listener to the given config; setting the same config twice adds it
        // twice.
        configManager.setConfig(config);
        // Every edit of the project's settings marks it modified.
        config.addListener(event -> setModified(true));
        // welcomeStep is null when this runs before createSteps; the path is then not shown.
        if (welcomeStep != null) {
            // getConfig now returns config; read-only projects show an empty path instead of their
            // file path.
            if (!getConfig().isReadOnly()) {
                welcomeStep.setProjectPath(config.getConfigPath());
            } else {
                welcomeStep.setProjectPath("");
            }
        }
    }

    public boolean hasUnsavedChanges() {
        return configManager.isModified();
    }

    public void setModified(boolean modified) {
        configManager.setModified(modified);
    }

    public void addConfigListener(ConfigListener listener) {
        configManager.addListener(listener);
    }

    public void removeConfigListener(ConfigListener listener) {
        configManager.removeListener(listener);
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    public File getProjectFile() {
        // The file is derived from the current config each time, so it follows any later
        // setConfig.
        return ExeApp.getBuildDate().resolveFile(getConfig());
    }

    public void setProjectFile(File file) {
        ExeApp.getBuildDate().setFilePath(file, getConfig());
    }

    @Override
    public FileChooser createFileChooser(boolean directoryMode) {
        return null;
    }

    @Override
    public DirectoryChooser createDirectoryChooser(boolean installDir) {
        return null;
    }

    public JavaInvocationConfigPanel getJavaStep() {
        return javaStep;
    }

    public boolean isExiting() {
        return exiting;
    }

    public void reportLoadError() {
        ExeApp app = ExeApp.getBuildDate();
        // Runs on every welcome step activation; the flag limits the dialog to the first time a
        // template is in use.
        if (!loadErrorShown && app.isUsingTemplate()) {
            Dialogs.showInfoDialog(this, "Project file cannot be loaded", "Error loading " + app.getConfigFile() + ".", JOptionPane.ERROR_MESSAGE);
            loadErrorShown = true;
        }
    }

    @Override
    public JComponent createVariableButton(JTextField textField) {
        // No separate button is made: the field is returned as it is, and callers place it
        // directly.
        return textField;
    }

    public JComponent wrapField(JTextField textField) {
        return textField;
    }

    @Override
    public JComponent createVariableButton(JTextField c, boolean isExe) {
        return c;
    }

    @Override
    public void stepChanged(String id) {
        // activatePage runs before the id is stored, so during activation currentStepId still
        // names the previous step.
        activatePage(id);
        currentStepId = id;
    }

    /** Called when the step with the given id was shown. */
    public void activatePage(String id) {
        // Any page activation, including an unknown id, cancels the exiting state.
        exiting = false;
        // Ids that match no case only clear exiting.
        switch (id) {
            case WELCOME_ID:
                welcomeStep.stepActivated();
                reportLoadError();
                break;
            case PROJECT_TYPE_ID:
                projectTypeStep.stepActivated();
                break;
            case APPLICATION_ID:
                applicationStep.stepActivated();
                break;
            case EXECUTABLE_ID:
                executableStep.stepActivated();
                break;
            case REDIRECTION_ID:
                redirectionStep.stepActivated();
                break;
            case SINGLE_INSTANCE_ID:
                singleInstanceStep.stepActivated();
                break;
            case SERVICE_ID:
                serviceStep.stepActivated();
                break;
            case VERSION_INFO_ID:
                versionInfoStep.stepActivated();
                break;
            case ARCHITECTURE_ID:
                architectureStep.stepActivated();
                break;
            case MANIFEST_ID:
                manifestStep.stepActivated();
                break;
            case JAVA_ID:
                javaStep.stepActivated();
                break;
            case NATIVE_LIB_ID:
                nativeLibStep.stepActivated();
                break;
            case JRE_ID:
                jreStep.stepActivated();
                break;
            case SEARCH_SEQUENCE_ID:
                searchSequenceStep.stepActivated();
                break;
            case VM_TYPE_ID:
                vmTypeStep.stepActivated();
                break;
            case SPLASH_SCREEN_ID:
                splashScreenStep.stepActivated();
                break;
            case TEXT_LINES_ID:
                textLinesStep.stepActivated();
                break;
            case MESSAGES_ID:
                messagesStep.stepActivated();
                break;
            case COMPILE_ID:
                compileStep.stepActivated();
                // Every showing of the compile step starts a build, also when Back from Finished
                // leads here through getPreviousStep.
                compileStep.startCompilation();
                break;
            case FINISHED_ID:
                finishedStep.stepActivated();
                break;
            case "dialogCompleted":
                // If the user cancels or saving fails, resumeWizard is called instead of letting
                // the dialog finish.
                if (!confirmUnsavedChanges()) {
                    resumeWizard();
                }
                break;
        }
    }

    public void setCreateMode(boolean createMode) {
        this.createMode = createMode;
    }

    public boolean isCreateMode() {
        return createMode;
    }

    public boolean isEditMode() {
        return !createMode;
    }

    public boolean isReadOnly() {
        return getConfig().isReadOnly();
    }

    /** Registers the steps; by default those of registerSteps. */
    protected void createPages() {
        registerSteps();
    }

    /** Registers the steps anew through createPages and shows them. */
    public void refreshPages() {
        // Old steps are cleared first so the new registration does not add to them; then the list
        // and the layout are rebuilt.
        clearSteps();
        createPages();
        refreshStepList();
        refreshLayout();
    }

    /** Shows the wizard over the given window and returns when it is hidden again. */
    public void attachWindow(Window parent) {
        // A secondary loop blocks this call while the event queue keeps running, so the wizard
        // stays responsive.
        SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        ComponentAdapter hiddenListener = new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                loop.exit();
            }
        };
        // The listener is added before open, so a hide during open calls exit; the loop is then
        // not entered because the frame is no longer visible.
        addComponentListener(hiddenListener);
        try {
            // A null parent passes no icon images.
            open(parent, parent != null ? parent.getIconImages() : null);
            if (isVisible()) {
                loop.enter();
            }
        } finally {
            // Removed in every case, so repeated calls do not pile up listeners.
            removeComponentListener(hiddenListener);
        }
    }

    public void requestCompile(StepPanel sourceStep) {
        // When the compile step may not be shown, the request is dropped without a message.
        if (!canShowStep(COMPILE_ID)) {
            return;
        }
        startCompile(sourceStep);
    }

    protected void startCompile(StepPanel sourceStep) {
        // Showing the step is enough: activatePage starts the build for COMPILE_ID.
        showStep(COMPILE_ID);
    }

    @Override
    public synchronized void requestExit() {
        // Two questions must both pass: the quit confirmation here, then the unsaved-changes
        // check.
        boolean exit = Dialogs.showEnumDialog(this, "Confirm exit", "Do you really want to quit " + ExeApp.APP_NAME + "?", Answer.YES, Answer.NO, 3).isYes();
        if (exit && confirmUnsavedChanges()) {
            exiting = true;
            if (Util.isMacOS()) {
                // short pause on macOS before the frame is closed
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
            super.requestExit();
        }
    }

    public boolean confirmUnsavedChanges() {
        // Returns true when nothing is unsaved, when the second option is chosen, or when saving
        // succeeds; it returns false on Cancel or when saveProject returns false.
        if (hasUnsavedChanges()) {
            boolean readOnly = getConfig().isReadOnly();
            int answer = Dialogs.showOptionDialog(this, "Unsaved changes", "Your configuration is unsaved. Do you want to save it now?",
                    readOnly ? YES_NO_OPTIONS : SAVE_OPTIONS, 3);
            if (readOnly) {
                if (answer == JOptionPane.YES_OPTION) {
                    // Read-only projects pass true to saveProject, editable ones false.
                    return finishedStep.saveProject(true);
                } else if (answer == JOptionPane.CANCEL_OPTION) {
                    return false;
                }
            } else {
                if (answer == JOptionPane.YES_OPTION) {
                    return finishedStep.saveProject(false);
                } else if (answer == JOptionPane.CANCEL_OPTION) {
                    return false;
                }
            }
        }
        return true;
    }

    protected void initSteps() {
        // Runs from the constructor on the event dispatch thread.
        createSteps();
    }

    @Override
    protected void setupFrame() {
        super.setupFrame();
        customizeFrame();
    }

    protected void customizeFrame() {
        setMinimumSize(new Dimension(650, 450));
    }

    @Override
    protected void exitApplication() {
        // updateLicense runs first, because System.exit does not return.
        ExeApp.getBuildDate().updateLicense();
        System.exit(0);
    }

    @Override
    protected void registerSteps() {
        // Steps are added in this order; each addSubStep names a parent id already added by
        // addStep.
        addStep(WELCOME_ID, WELCOME_TITLE);
        addStep(PROJECT_TYPE_ID, PROJECT_TYPE_TITLE);
        addStep(APPLICATION_ID, APPLICATION_TITLE);
        addStep(EXECUTABLE_ID, EXECUTABLE_TITLE);
        addSubStep(EXECUTABLE_ID, REDIRECTION_ID, REDIRECTION_TITLE);
        addSubStep(EXECUTABLE_ID, SINGLE_INSTANCE_ID, SINGLE_INSTANCE_TITLE);
        addSubStep(EXECUTABLE_ID, SERVICE_ID, SERVICE_TITLE);
        addSubStep(EXECUTABLE_ID, VERSION_INFO_ID, VERSION_INFO_TITLE);
        addSubStep(EXECUTABLE_ID, ARCHITECTURE_ID, ARCHITECTURE_TITLE);
        addSubStep(EXECUTABLE_ID, MANIFEST_ID, MANIFEST_TITLE);
        addStep(JAVA_ID, JAVA_TITLE);
        addSubStep(JAVA_ID, NATIVE_LIB_ID, NATIVE_LIB_TITLE);
        addStep(JRE_ID, JRE_TITLE);
        addSubStep(JRE_ID, SEARCH_SEQUENCE_ID, SEARCH_SEQUENCE_TITLE);
        addSubStep(JRE_ID, VM_TYPE_ID, VM_TYPE_TITLE);
        addStep(SPLASH_SCREEN_ID, SPLASH_SCREEN_TITLE);
        addSubStep(SPLASH_SCREEN_ID, TEXT_LINES_ID, TEXT_LINES_TITLE);
        addStep(MESSAGES_ID, MESSAGES_TITLE);
        addStep(COMPILE_ID, COMPILE_TITLE);
        addStep(FINISHED_ID, FINISHED_TITLE);
    }

    @Override
    protected boolean showsStepList() {
        return true;
    }

    @Override
    protected boolean isNavigationEnabled() {
        return true;
    }

    @Override
    protected boolean isStepSelectable(String stepId) {
        // The compile step is reached only through navigation or requestCompile, never by a click
        // in the list.
        if (stepId.equals(COMPILE_ID)) {
            return false;
        }
        return super.isStepSelectable(stepId);
    }

    protected void createSteps() {
        welcomeStep = new WelcomePage(this);
        projectTypeStep = new ProjectTypePage(this);
        applicationStep = new ApplicationConfigPanel(this);
        // Some fields hold subclasses of their declared type, such as IconPage for the executable
        // step and JavaInvocationStep for the Java step.
        executableStep = new IconPage(this);
        redirectionStep = new RedirectionPage(this);
        singleInstanceStep = new SingleInstanceStep(this);
        serviceStep = new ServicePage(this);
        versionInfoStep = new VersionInfoStep(this);
        architectureStep = new ArchitectureConfigPanel(this);
        manifestStep = new ManifestPage(this);
        javaStep = new JavaInvocationStep(this);
        nativeLibStep = new NativeLibPage(this);
        jreStep = new JrePage(this);
        searchSequenceStep = new SearchSequencePage(this);
        vmTypeStep = new VmTypePage(this);
        splashScreenStep = new SplashScreenPage(this);
        textLinesStep = new TextLinesPage(this);
        messagesStep = new MessagesPage(this);
        compileStep = new CompilePage(this);
        finishedStep = new FinishPage(this);

        // Each page is registered and then bound to its step id with setPanel.
        registerPanel(welcomeStep);
        setPanel(welcomeStep, WELCOME_ID);
        registerPanel(projectTypeStep);
        setPanel(projectTypeStep, PROJECT_TYPE_ID);
        registerPanel(applicationStep);
        setPanel(applicationStep, APPLICATION_ID);
        registerPanel(executableStep);
        setPanel(executableStep, EXECUTABLE_ID);
        registerPanel(redirectionStep);
        setPanel(redirectionStep, REDIRECTION_ID);
        registerPanel(singleInstanceStep);
        setPanel(singleInstanceStep, SINGLE_INSTANCE_ID);
        registerPanel(serviceStep);
        setPanel(serviceStep, SERVICE_ID);
        registerPanel(versionInfoStep);
        setPanel(versionInfoStep, VERSION_INFO_ID);
        registerPanel(architectureStep);
        setPanel(architectureStep, ARCHITECTURE_ID);
        registerPanel(manifestStep);
        setPanel(manifestStep, MANIFEST_ID);
        registerPanel(javaStep);
        setPanel(javaStep, JAVA_ID);
        registerPanel(nativeLibStep);
        setPanel(nativeLibStep, NATIVE_LIB_ID);
        registerPanel(jreStep);
        setPanel(jreStep, JRE_ID);
        registerPanel(searchSequenceStep);
        setPanel(searchSequenceStep, SEARCH_SEQUENCE_ID);
        registerPanel(vmTypeStep);
        setPanel(vmTypeStep, VM_TYPE_ID);
        registerPanel(splashScreenStep);
        setPanel(splashScreenStep, SPLASH_SCREEN_ID);
        registerPanel(textLinesStep);
        setPanel(textLinesStep, TEXT_LINES_ID);
        registerPanel(messagesStep);
        setPanel(messagesStep, MESSAGES_ID);
        // The compile and finish pages are registered here but not bound with setPanel.
        registerPanel(compileStep);
        registerPanel(finishedStep);
    }

    @Override
    protected int getDefaultWidth() {
        return DEFAULT_WIDTH;
    }

    @Override
    protected int getDefaultHeight() {
        return DEFAULT_HEIGHT;
    }

    @Override
    protected String getPreviousStep(String currentStep) {
        // Back from Finished always returns to the compile step, which starts a new build on
        // activation.
        if (currentStep.equals(FINISHED_ID)) {
            return COMPILE_ID;
        }
        return super.getPreviousStep(currentStep);
    }
}
