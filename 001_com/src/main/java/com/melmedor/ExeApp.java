package com.melmedor;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.PanelStyles;
import com.welneria.internal.license.License;
import com.welneria.internal.license.LicenseDialog;
import com.melmedor.config.ConfigBase;
import com.melmedor.config.MelmedorConfig;
import com.melmedor.config.Project;
import com.melmedor.config.ProjectOptions;
import com.melmedor.config.TransformableConfig;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.ExecutableBuilder;
import com.melmedor.wizard.WizardFrame;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;

import org.jdom2.JDOMException;

/**
 * Single application object shared by the GUI wizard and the command-line compiler. Only one may
 * exist until clearInstance() clears it.
 */
public class ExeApp extends BaseLauncher {
    public static final String LIBRARY_JAR_NAME = "exe4jlib.jar";

    private static final String APP_NAME_PROPERTY = "melmedor.appname";
    private static final String DEMO_NAME = "demo";

    /**
     * The name shown in messages and help comes from the system property melmedor.appname and falls
     * back to "melmedor" when it is unset.
     */
    public static final String APP_NAME = Objects.requireNonNullElse(System.getProperty(APP_NAME_PROPERTY), "melmedor");
    public static final String PRODUCT_URL = "https://www.acmetools.example/redir?product=melmedor";
    public static final URL DOWNLOAD_URL = toUrl("https://www.acmetools.example/melmedor/download");
    public static final URL TRIAL_URL = toUrl("https://www.acmetools.example/redir?product=melmedor&target=trial");

    /**
     * Set by start() or create(). Both throw if it is already set.
     */
    private static ExeApp instance;
    private WizardFrame wizard;
    private boolean licenseRequired;

    /**
     * The start scripts set melmedor.commandLine for the command line compiler; without it the
     * wizard opens.
     */
    public static void main(String[] args) {
        if (Boolean.getBoolean("melmedor.commandLine")) {
            runCommandLine(args);
        } else {
            create(true);
            instance.run(args);
        }
    }

    /**
     * Command-line entry. It always ends the JVM with status 0 once run returns.
     */
    public static void runCommandLine(String[] args) {
        create(false);
        instance.run(args);
        System.exit(0);
    }

    /**
     * Returns null before start()/create() and after clearInstance(). AppDelegate and
     * AnsiFormatter read the instance through this.
     */
    public static ExeApp getBuildDate() {
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * GUI-side creation. Unlike create(), it installs no AppDelegate and marks the instance
     * as embedded.
     */
    public static void start(boolean ide, BaseLauncher parent) {
        if (instance != null) throw new RuntimeException("Application has already been created");
        instance = new ExeApp(ide);
        instance.setParent(parent);
        instance.embedded = true;
    }

    /**
     * Installs the AppDelegate before the instance exists. Its methods reach the instance only
     * when called.
     */
    public static void create(boolean ide) {
        if (instance != null) throw new RuntimeException("Application has already been created");
        AppServices.install(new AppDelegate());
        instance = new ExeApp(ide);
    }

    private String outputDirectory = null;
    private boolean embedded = false;

    private ExeApp(boolean ide) {
        super(ide);
    }

    /**
     * Destination from -d, or null when it was not given.
     */
    public String getOutputDirectory() {
        return outputDirectory;
    }

    /**
     * True only for an instance made by start().
     */
    public boolean isEmbedded() {
        return embedded;
    }

    @Override
    public boolean isPreserve() {
        return super.isPreserve();
    }

    @Override
    protected License getLicense() {
        return MelmedorConfig.getInstance().getStore();
    }

    @Override
    protected String getDataDirName() {
        return DEMO_NAME;
    }

    /**
     * The config must be a Project, which readConfig() always returns.
     */
    @Override
    protected void applyOverrides(TransformableConfig config) {
        final Project project = (Project) config;
        if (releaseName != null) {
            project.getProjectOptions().getVersionInfo().setReleaseName(releaseName);
            verbose("Overriding application version with " + releaseName );
        }
        // The destination is only logged here. It is not written into the project;
        // getOutputDirectory() returns it.
        if (outputDirectory != null) {
            verbose("Overriding output directory for executable with " + outputDirectory);
        }
    }

    /**
     * Validation errors and interruption both end through exitWithMessage instead of propagating.
     */
    @Override
    protected void buildConfig(TransformableConfig config) {
        final ExecutableBuilder executableBuilder = new ExecutableBuilder((Project) config, false, this);
        try {
            executableBuilder.execute();
        } catch (BuildException e) {
            exitWithMessage("compilation failed. Reason: " + e.getMessage());
        } catch (InterruptedException ie) {
            exitWithMessage("compilation was interrupted.");
        }
    }

    @Override
    protected CommandLineParser createParser() {
        return new CommandLine();
    }

    @Override
    protected String getSplashMessage() {
        return "Opening wizard ...";
    }

    @Override
    protected void initUi() {
        AppUi.showSplash();
    }

    /**
     * The wizard is built later on the Swing event thread, so the wizard field stays null until
     * that task has run.
     */
    @Override
    protected void initConfig(TransformableConfig config) {
        SwingUtilities.invokeLater(() -> {
            wizard = new WizardFrame();
            wizard.setConfig((Project) config);
            PanelStyles.initDefaults();
            wizard.open(null, AppUi.APP_ICONS);
        });
    }

    /**
     * Setting melmedor.dontSaveConfig=true skips the save. Save failures are printed and never
     * rethrown.
     */
    @Override
    public void updateLicense() {
        if (!Boolean.getBoolean("melmedor.dontSaveConfig")) {
            try {
                MelmedorConfig.getInstance().save();
            }
            catch (Exception e) {
                e.printStackTrace(System.err);
            }
        }
    }

    @Override
    protected ConfigBase getSettings() {
        return MelmedorConfig.getInstance();
    }

    /**
     * The cast relies on createParser() returning CommandLine, whose arguments are LicenseOptions.
     * A required license applies only outside IDE mode.
     */
    @Override
    protected void applyArguments(CommandLineParser.Arguments arguments) {
        outputDirectory = arguments.getDestination();
        this.licenseRequired = !isIdeMode() && ((CommandLine.LicenseOptions) arguments).getLicenseRequired();
    }

    /** The exe maker builds no installers, so there are no earlier installations to search. */
    public boolean isInstallationsEnabled() {
        return false;
    }

    /** The licence check is never switched off. */
    public boolean isLicenseCheckDisabled() {
        return false;
    }

    /** Stores a licence key the key dialog accepted; it is checked like any other key. */
    public void processLicenseKey(String key) {
        getSettings().getStore().setLicenseKey(key);
        updateLicense();
    }

    @Override
    protected String getDistName() {
        return "melmedor";
    }

    @Override
    protected List<Image> getIconImages() {
        return AppUi.APP_ICONS;
    }

    @Override
    protected LicenseDialog getLicenseDialog() {
        return new com.melmedor.license.LicenseController();
    }

    @Override
    protected boolean isTemplateLaunch() {
        return false;
    }

    @Override
    protected TransformableConfig readConfig(String file) throws IOException, JDOMException {
        return Project.readProject(file, new ProjectOptions());
    }

    @Override
    protected String getLicenseFileName() {
        return ExeApp.APP_NAME;
    }

    @Override
    protected void showNoLicenseKey() {
        showLicenseError("Unregistered evaluation version", false);
    }

    @Override
    protected void showLicenseInvalid() {
        showLicenseError("The supplied license is invalid.", true);
    }

    @Override
    protected void showServerError() {
        showLicenseError("The license has expired.", true);
    }

    @Override
    protected void showTrialExpired() {
        showLicenseError("The supplied license is for a previous version of melmedor.", true);
    }

    @Override
    protected void showNotActivated() {
        showLicenseError("The supplied license is for a newer version of melmedor.", true);
    }

    @Override
    protected void showLicenseRequired() {
        showLicenseError("The supplied license is for another product.", true);
    }

    /**
     * With -x, a license problem becomes an error. Otherwise it is reported as info, and only the
     * cases that pass true add the unregistered-mode notice.
     */
    private void showLicenseError(String errorText, boolean isActualLicense) {
        if(licenseRequired) {
            handleError(errorText +" Please run the command line executable with the -L "
                    + "[license key] option or open the "+APP_NAME+" wizard to enter a license key.", false);
        } else {
            info(errorText + (isActualLicense ? " Entering unregistered mode." : ""));
        }
    }

    /**
     * In IDE mode the wizard must already be open, because the dialog and the unsaved-changes
     * check use it. The process exits with status 0 in both modes.
     */
    public void handleLicenseServerError(String message) {
        if (isIdeMode()) {
            AppUi.showInfoDialog(
                    wizard, "License server communication error", message + "\n\n" + APP_NAME + " will now " + "save your project and quit.", 0);
            wizard.confirmUnsavedChanges();
        } else {
            ExeApp.getBuildDate().info("License server is offline.");
        }
        System.exit(0);
    }

    /**
     * Resolves the jar one directory above the base dir. For example, base dir /opt/x/bin gives
     * /opt/x/bin/../exe4jlib.jar. Needs the instance to be set.
     */
    @Override
    protected File getLauncherFile() {
        return new File(ExeApp.getBuildDate().getBaseDir(), "../"+ LIBRARY_JAR_NAME);
    }
}
