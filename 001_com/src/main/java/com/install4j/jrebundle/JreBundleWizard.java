/*
 * Dialog that runs the JRE bundle wizard through six steps and also serves as the JlinkConfig that
 * the bundler reads its settings from. The screens are created once, and setVisible(true) resets
 * their fields. Activating the create-bundle step starts a JreBundler on a new thread with this
 * wizard as its config. The bundler pulls the Java home, options and modules from the screens
 * through the getters and reports back through the callbacks. Those callbacks switch to the Swing
 * event thread before changing screens: success moves to the finish page, and errors step back one
 * screen.
 */
package com.install4j.jrebundle;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.wizard.WizardDialog;
import com.welneria.internal.wizard.WizardListener;
import com.melmedor.config.RootedConfig;
import com.install4j.Dialogs;
import com.install4j.compiler.jlink.JlinkConfig;
import com.install4j.compiler.jre.JreBundler;
import com.install4j.config.GlobalSettings;
import com.install4j.ui.MainFrame;
import com.install4j.jre.wizard.BundleOptionsScreen;
import com.install4j.jre.wizard.CreateBundleScreen;
import com.install4j.jre.wizard.FinishedScreen;
import com.install4j.jre.wizard.JreModulesPage;
import com.install4j.jre.wizard.JreSelectionScreen;
import com.install4j.jre.wizard.WelcomePage;
import com.install4j.jdk.AbstractJdkDirectorySelector;
import com.install4j.jdk.JdkDirectorySelector;
import com.install4j.jdk.JdkLayout;
import com.install4j.jdk.JdkSelector;
import com.install4j.jdk.ProgressCallback;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JreBundleWizard extends WizardDialog implements WizardListener, JlinkConfig {
    /**
     * Step IDs, registered in this order in registerSteps and matched in screenActivated.
     */
    private static final String WELCOME_STEP = "welcome";
    private static final String JRE_SELECTION_STEP = "jreSelection";
    private static final String BUNDLE_OPTIONS_STEP = "bundleOptions";
    private static final String MODULES_STEP = "modules";
    private static final String CREATE_BUNDLE_STEP = "createBundle";
    private static final String FINISHED_STEP = "finished";

    private static final String JRE_BUNDLES_CONCEPT = "install4j.concepts.jreBundles";

    private WelcomePage welcomeScreen;
    private JreSelectionScreen jreSelectionScreen;
    private BundleOptionsScreen bundleOptionsScreen;
    private JreModulesPage modulesScreen;
    private CreateBundleScreen createBundleScreen;
    private FinishedScreen finishedScreen;

    /**
     * Bundler of the latest run, kept so that cancelWizard can stop it; null until the create step
     * is first reached.
     */
    private JreBundler compilerTask;
    private MainFrame project;
    /**
     * Set by bundleCreated on the bundler thread and read by the finish page.
     */
    private String outputPath;

    public JreBundleWizard(MainFrame project) {
        super(null, "Create JRE Bundle For install4j");

        this.project = project;

        initWizard();
    }

    @Override
    protected boolean isStepIndexVisible() {
        return false;
    }

    public MainFrame getProject() {
        return project;
    }

    @Override
    public String getHelpTopic() {
        return JRE_BUNDLES_CONCEPT;
    }

    @Override
    public void setVisible(boolean flag) {
        // Each time the dialog is shown, a fresh run starts: the Java home, version and ID fields
        // are cleared, modules go back to JRE only and the progress page is reset; the output
        // directory field is left alone.
        if (flag) {
            resetState();
            jreSelectionScreen.clearJavaHome();
            bundleOptionsScreen.resetCustomFields();
            modulesScreen.selectJreOnly();

            createBundleScreen.startPreparing();
        }
        super.setVisible(flag);
    }

    @Override
    public void screenActivated(String screenId) {
        switch (screenId) {
            case WELCOME_STEP:
                welcomeScreen.activate();
                break;
            case JRE_SELECTION_STEP:
                jreSelectionScreen.activate();
                break;
            case BUNDLE_OPTIONS_STEP:
                bundleOptionsScreen.activate();
                break;
            case MODULES_STEP:
                modulesScreen.activate();
                break;
            case CREATE_BUNDLE_STEP:
                createBundleScreen.activate();

                // A new bundler is created on each activation and runs on its own thread, so the
                // event thread stays free for progress updates and Cancel.
                compilerTask = new JreBundler(this);
                final Thread compilerThread = new Thread(compilerTask);
                compilerThread.start();
                break;
            case FINISHED_STEP:
                finishedScreen.activate();
                break;
            default:
                break;
        }
    }

    @Override
    public void cancelWizard() {
        // Null before the first build; otherwise the last bundler is told to cancel whether or not
        // it is still running.
        if (compilerTask != null) {
            compilerTask.cancel();
        }
        super.cancelWizard();
    }

    @Override
    protected void registerSteps() {
        addStep(WELCOME_STEP, "Welcome");
        addStep(JRE_SELECTION_STEP, "Select JRE");
        addStep(BUNDLE_OPTIONS_STEP, "Bundle options");
        addStep(MODULES_STEP, "Modules");
        addStep(CREATE_BUNDLE_STEP, "Create bundle");
        addStep(FINISHED_STEP, "Finished");
    }

    @Override
    protected void createScreens() {
        super.createScreens();

        welcomeScreen = new WelcomePage(this);
        jreSelectionScreen = new JreSelectionScreen(this);
        bundleOptionsScreen = new BundleOptionsScreen(this);
        modulesScreen = new JreModulesPage(this);
        createBundleScreen = new CreateBundleScreen(this);
        finishedScreen = new FinishedScreen(this);

        addScreen(welcomeScreen);
        addScreen(jreSelectionScreen);
        addScreen(bundleOptionsScreen);
        addScreen(modulesScreen);
        addScreen(createBundleScreen);
        addScreen(finishedScreen);
    }

    @Override
    protected boolean isBackAllowed(String currentId) {
        // Back is blocked only on the create step, which also hides its Back button, so a running
        // build cannot be left that way.
        return !currentId.equals(CREATE_BUNDLE_STEP);
    }

    public String getOutputPath() {
        return outputPath;
    }

    @Override
    @NotNull
    public ProgressCallback getProgressCallback() {
        // Gives the bundler the callback that feeds the progress panel of the create screen.
        return createBundleScreen.getBundleTask();
    }

    @Override
    public boolean confirmOverwrite(@NotNull File file) {
        // A one-element array lets the lambda on the event thread pass the answer back to the
        // calling bundler thread.
        boolean[] overwrite = new boolean[1];

        try {
            // invokeAndWait blocks the bundler thread until the user has answered.
            SwingUtilities.invokeAndWait(() -> {
                overwrite[0] = Dialogs.showEnumDialog(getDialogParent(), "Confirm overwrite", "The file " + file.getPath() + " already exists.\nDo you wish to overwrite it?",
                        Answer.NO, Answer.NO, 3).isYes();
                if (!overwrite[0]) {
                    createBundleScreen.startPreparing();
                    // Two steps back from the create page land on the options page, where focus
                    // goes to the custom ID so that a different file name can be chosen.
                    showPreviousScreen();
                    showPreviousScreen();
                    bundleOptionsScreen.focusCustomId();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the dialog call throws, the array still holds false, so false is returned.
        return overwrite[0];
    }

    @Override
    public void bundleCreated(@NotNull File outputFile) {
        outputPath = outputFile.getPath();
        // outputPath is set before the screen change is queued, so the finish page's activate
        // reads the new path.
        SwingUtilities.invokeLater(this::showNextScreen);
    }

    @Override
    public void writeFailed(@NotNull Throwable e, @NotNull File outputFile) {
        // Builds a message and goes through reportError, so the same dialog and step-back handling
        // applies.
        reportError("There was an error when writing the JRE bundle to\n" + outputFile.getPath() + "\nThe error message was: " + e.getMessage());
    }

    @Override
    public void reportError(@NotNull String message) {
        // Queued on the event thread. After the dialog, the progress page is reset and the wizard
        // steps back one screen, from the create page to the modules page.
        SwingUtilities.invokeLater(() -> {
            Dialogs.showInfoDialog(getDialogParent(), "Error creating JRE bundle", message, JOptionPane.ERROR_MESSAGE);
            createBundleScreen.startPreparing();
            showPreviousScreen();
        });
    }

    @Override
    public void creationFailed(@NotNull Throwable e) {
        reportError("There was an error when writing the JRE bundle.\n\nThe error message was: " + e.getMessage());
    }

    @NotNull
    public JdkDirectorySelector createBundleTask() {
        // The JDK is looked up by the JDK name in the project's application settings, while the
        // directory reported as the JDK is the selected Java home.
        return new AbstractJdkDirectorySelector(GlobalSettings.getInstance().findJdk(getProject().getProject2().getApplicationSettings().getJdkName())) {
            @Override
            @NotNull
            public File getJdkDirectory() {
                return JreBundleWizard.this.getBundleFile();
            }
        };
    }

    @Override
    @NotNull
    public java.util.List<RootedConfig> getModules() {
        return modulesScreen.getSelectedModules();
    }

    @Override
    @NotNull
    public String getHostPlatform() {
        return JdkLayout.getPlatform();
    }

    @Override
    @NotNull
    public String getJrePlatform() {
        return JdkLayout.detectPlatform(getBundleFile());
    }

    @NotNull
    private File getBundleFile() {
        // Built fresh from the field text on each call, so edits on the selection screen take
        // effect at once.
        return new File(jreSelectionScreen.getJavaHome());
    }

    @Override
    public String getJavaVersion() {
        return bundleOptionsScreen.getCustomJavaVersion();
    }

    @Override
    public String getBundleId() {
        return bundleOptionsScreen.getCustomBundleId();
    }

    @Override
    @Nullable
    public File getOutputDirectory() {
        String directory = bundleOptionsScreen.getCustomDirectory();
        // Null when the custom directory option is off.
        return directory != null ? new File(directory) : null;
    }

    @Override
    public boolean isPackJars() {
        return bundleOptionsScreen.isPackJarFiles();
    }

    @Override
    public boolean isProjectBuild() {
        // Returns false, marking this build as coming from the wizard rather than from a project
        // build.
        return false;
    }

    public boolean isBundleFileValid() {
        // True when the selected home contains a modules image; the options page then hides its
        // pack option.
        return JdkLayout.hasModulesImage(getBundleFile());
    }

    public boolean isBundleDirectoryNonEmpty() {
        return !JdkLayout.listModules(getBundleFile()).isEmpty();
    }

    @Override
    @NotNull
    public JdkSelector getJdkSelector() {
        // Returns a new selector on every call.
        return createBundleTask();
    }
}
