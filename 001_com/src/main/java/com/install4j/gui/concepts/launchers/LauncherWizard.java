/*
 * Hosts the step-by-step dialog that creates or modifies a single launcher configuration.
 * setLauncher binds a configuration, subscribes to its property changes to track dirtiness,
 * records the original executable path, name and file set, and opens on the type page. createPages
 * then lists different steps for external and regular launchers, and buildPageFlow binds a panel
 * object to each step key. activatePage refreshes the panel being entered and carries out the
 * automatic skips, while close and confirmUnsavedChanges decide what happens to the edits. The
 * page objects are created once and reused for every launcher shown.
 */
package com.install4j.gui.concepts.launchers;

import com.welneria.internal.gui.ComponentUtil;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;
import com.install4j.Dialogs;
import com.install4j.api.Util;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.ui.MainFrame;
import com.install4j.associations.AutoUpdateIntegrationPanel;
import com.install4j.associations.ExternalLauncherPanel;
import com.install4j.associations.ExtraLauncherOptionsPage;
import com.install4j.associations.FinishedPanel;
import com.install4j.associations.ImageResolutionPage;
import com.install4j.associations.InstallationDirVariablesPanel;
import com.install4j.associations.JavaVersionOverridePanel;
import com.install4j.associations.JreSearchPage;
import com.install4j.associations.LauncherIconPanel;
import com.install4j.associations.LauncherLocationPanel;
import com.install4j.associations.LauncherPanelBase;
import com.install4j.associations.LauncherTypePage;
import com.install4j.associations.MacOsLauncherOptionsPage;
import com.install4j.associations.MenuIntegrationPage;
import com.install4j.associations.NativeLibraryDirectoryDialog;
import com.install4j.associations.SingleInstancePage;
import com.install4j.associations.SplashScreenPage;
import com.install4j.associations.UnixLauncherOptionsPage;
import com.install4j.associations.UnixLauncherOptionsPanel;
import com.install4j.associations.VmOptionsPanel;
import com.install4j.associations.WindowsVersionInfoPanel;
import com.install4j.runtime.filechooser.DirectoryChooser;
import com.install4j.runtime.filechooser.FileChooser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class LauncherWizard extends WizardFrame implements PropertyChangeListener {

    /**
     * Step keys shared by addStep, setPanel, showStep and activatePage; a step's key has to be the
     * same in all of these places for its panel to be bound and refreshed.
     */
    public static final String LAUNCHER_TYPE_KEY = "launcherType";
    public static final String LAUNCHER_TYPE_TITLE = "Select type";
    public static final String MENU_NAME_KEY = "menuName";
    public static final String MENU_NAME_TITLE = "Menu integration";
    public static final String VM_OPTIONS_FILE_KEY = "vmOptionsFile";
    public static final String VM_OPTIONS_FILE_TITLE = "VM options file";
    public static final String JAVA_VERSION_OVERRIDE_KEY = "javaVersionOverride";
    public static final String JAVA_VERSION_OVERRIDE_TITLE = "Override Java version";
    public static final String ICON_KEY = "icon";
    public static final String ICON_TITLE = "Icon";
    public static final String UNIX_OPTIONS_KEY = "unixOptions";
    public static final String UNIX_OPTIONS_TITLE = "Unix options";
    public static final String MACOS_OPTIONS_KEY = "macosOptions";
    public static final String MACOS_OPTIONS_TITLE = "macOS options";
    public static final String AUTO_UPDATE_KEY = "autoUpdateIntegration";
    public static final String AUTO_UPDATE_TITLE = "Auto-update integration";
    public static final String EXTERNAL_SELECTOR_KEY = "externalSelector";
    public static final String EXTERNAL_SELECTOR_TITLE = "Select executable";
    public static final String WINDOWS_VERSION_INFO_TITLE = "Windows version info";
    public static final String WINDOWS_MANIFEST_TITLE = "Windows manifest options";

    private static final String HELP_CONCEPT_KEY = "install4j.concepts.launchers";

    /**
     * Supplies the file and directory choosers and the variable buttons, and receives the modified
     * marks when changes are confirmed.
     */
    private MainFrame owner;
    private LauncherConfig launcher;
    /**
     * Snapshots taken when an existing launcher is bound. They are null in create mode, so saving
     * a new regular launcher always counts as changing the executable.
     */
    private String originalExecutablePath;
    private String originalExecutableName;
    private String originalDescriptor;

    private LauncherTypePage launcherTypePage;
    private UnixLauncherOptionsPage unixOptionsPage;
    private UnixLauncherOptionsPanel externalUnixOptionsPage;
    private MacOsLauncherOptionsPage macosOptionsPage;
    private MenuIntegrationPage menuNamePage;
    private LauncherIconPanel iconPage;
    private VmOptionsPanel vmOptionsFilePage;
    private JavaVersionOverridePanel javaVersionPage;
    private FinishedPanel finishedPage;
    private AutoUpdateIntegrationPanel autoUpdatePage;
    private ExternalLauncherPanel externalSelectorPage;
    /**
     * Stays false until the constructor's createSteps has finished, so a createPages call made
     * before then does not run buildPageFlow.
     */
    private boolean pagesBuilt;
    /**
     * Set when an existing launcher is bound and used up on the first visit to the type page,
     * which then advances past it.
     */
    private boolean editingExisting;
    /**
     * Set by any property change of the bound launcher or by markDirty, and cleared only when a
     * new launcher is bound.
     */
    private boolean dirty;

    public LauncherWizard(MainFrame owner) {
        this.owner = owner;
        createSteps();
        pagesBuilt = true;
    }

    public MainFrame getMainFrame() {
        return owner;
    }

    @Override
    public String getConceptId() {
        return HELP_CONCEPT_KEY;
    }

    @Override
    public FileChooser createFileChooser(boolean editText) {
        return owner.getFileChooser(editText, null);
    }

    @Override
    public DirectoryChooser createDirectoryChooser(boolean editText) {
        return owner.getDirectoryChooser(editText, null);
    }

    @Override
    public JComponent createVariableButton(JTextField textField) {
        return owner.createVariableButton(textField);
    }

    @Override
    public JComponent wrapField(JTextField textField) {
        // Pairs the text field with a variable button and a VM parameters editor, which finds its
        // parent frame through getMainFrame.
        return ComponentUtil.combine(createVariableButton(textField), new VmParametersField(textField, this::getMainFrame));
    }

    @Override
    public JComponent createVariableButton(JTextField textField, boolean editText) {
        return owner.createVariableButton(textField, editText);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Registered on the bound launcher in setLauncher, so any change to that launcher marks
        // the wizard dirty.
        dirty = true;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        // Also counts changes that the inherited wizard logic reports as unsaved.
        return dirty || hasUnsavedChanges();
    }

    @Override
    protected void customizeFrame() {
        // no-op
    }

    public void clearLauncher() {
        launcher = null;
    }

    public void setLauncher(LauncherConfig launcher) {
        this.launcher = launcher;
        // Cleared before the listener is added, so only changes made after binding count.
        dirty = false;
        // Undone in setVisible(false), so a launcher has to be bound before the wizard is hidden.
        launcher.addListener(this);
        refreshFields();
        // An empty configured name selects create mode; any other name is treated as modifying an
        // existing launcher.
        if (launcher.getConfiguredName(false).isEmpty()) {
            setDialogTitle("Create Launcher");
            setCreateMode(true);
            // Both modes open on the type page; for an existing launcher, activatePage then moves
            // on past it.
            showStep(LAUNCHER_TYPE_KEY);
            editingExisting = false;
            originalExecutablePath = null;
            originalExecutableName = null;
            originalDescriptor = null;
        } else {
            setDialogTitle("Modify Launcher");
            setCreateMode(false);
            showStep(LAUNCHER_TYPE_KEY);
            editingExisting = true;
            ExecutableSettings executableSettings = launcher.getSettings().getExecutableSettings();
            // These snapshots are compared in confirmUnsavedChanges to decide whether the main
            // frame also gets markModified on top of setModified.
            originalExecutablePath = executableSettings.getExecutablePath(false);
            originalExecutableName = executableSettings.getExecutableName(false);
            originalDescriptor = launcher.getFileset();
        }
        // Rebuilds the step list for the launcher's kind, since external and regular launchers
        // have different steps.
        refreshPages();
    }

    public LauncherConfig getLauncher() {
        return launcher;
    }

    public void applySelectedType() {
        // Copies the external choice from the type page onto the launcher, then rebuilds the steps
        // so that the matching set follows the type page, still in create mode.
        launcher.setExternal(launcherTypePage.isExternalLauncher());
        showStep(LAUNCHER_TYPE_KEY);
        setCreateMode(true);
        refreshPages();
        // Buttons are refreshed after the step list changes so that navigation matches the new
        // list.
        updateButtons();
    }

    @Override
    public void close() {
        if (isDirty()) {
            // A declined discard keeps the wizard open and leaves exiting as it was.
            if (!Dialogs.confirmDiscard()) {
                return;
            }
            // On macOS the thread pauses for 300 ms after the confirmation and before hiding.
            if (Util.isMacOS()) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
            }
        }

        // Tells callers such as the list model that the wizard was left without finishing;
        // activatePage clears this flag again whenever a page is entered.
        exiting = true;
        setVisible(false);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            // Pairs with the addListener call in setLauncher and requires a bound launcher.
            launcher.removeListener(this);
        }
    }

    @Override
    public boolean confirmUnsavedChanges() {
        if (isDirty()) {
            ExecutableSettings executableSettings = launcher.getSettings().getExecutableSettings();
            // A blank name is filled in automatically. For example, an external launcher pointing
            // at "/opt/app/run.sh" is named "run.sh", while a regular launcher takes its
            // executable name.
            if (launcher.getConfiguredName(false).trim().isEmpty()) {
                if (launcher.isExternal()) {
                    launcher.setName(new File(launcher.getExternalFile(false)).getName());
                } else {
                    launcher.setName(executableSettings.getExecutableName(false));
                }
            }
            owner.setModified(true);
            if (!launcher.isExternal()) {
                // A null snapshot counts as changed, so creating a regular launcher always calls
                // markModified. Editing one calls it only when the executable path, executable
                // name or file set differs from what was bound, for example when the executable
                // name changes from "app" to "app2".
                boolean executablePathChanged = originalExecutablePath == null || !originalExecutablePath.equals(executableSettings.getExecutablePath(false));
                boolean executableNameChanged = originalExecutableName == null || !originalExecutableName.equals(executableSettings.getExecutableName(false));
                boolean fileSetDescriptorChanged = originalDescriptor == null || !originalDescriptor.equals(launcher.getFileset());
                if (executablePathChanged || executableNameChanged || fileSetDescriptorChanged) {
                    owner.markModified();
                }
            }
        }
        // Always returns true, so saving goes ahead whether or not anything was dirty.
        return true;
    }

    @Override
    public void activatePage(String pageKey) {
        // Entering any page resets exiting, so only close leaves it set.
        exiting = false;
        switch (pageKey) {
            case LAUNCHER_TYPE_KEY:
                // On the first visit while modifying an existing launcher, the flag is cleared and
                // the wizard moves on, so later visits through Back show the type page normally.
                if (editingExisting) {
                    editingExisting = false;
                    goToNextStep();
                } else {
                    launcherTypePage.updateEnabledState();
                }
                break;
            case MENU_NAME_KEY:
                menuNamePage.refresh();
                break;
            case UNIX_OPTIONS_KEY:
                // This key hosts two different panels, and the type page's external choice decides
                // which one is refreshed.
                if (launcherTypePage.isExternalLauncher()) {
                    externalUnixOptionsPage.refresh();
                } else {
                    unixOptionsPage.refresh();
                    unixOptionsPage.updateEnabledState();
                }
                break;
            case MACOS_OPTIONS_KEY:
                macosOptionsPage.refresh();
                macosOptionsPage.updateEnabledState();
                break;
            case ICON_KEY:
                iconPage.refresh();
                break;
            case VM_OPTIONS_FILE_KEY:
                vmOptionsFilePage.refresh();
                break;
            case JAVA_VERSION_OVERRIDE_KEY:
                javaVersionPage.refresh();
                break;
            case AUTO_UPDATE_KEY:
                autoUpdatePage.refresh();
                break;
            case "finished":
                finishedPage.refresh();
                break;
            case EXTERNAL_SELECTOR_KEY:
                externalSelectorPage.refresh();
                break;
            case "defineRest": {
                // Leaves create mode and rebuilds the pages before moving on, so the next step is
                // taken from the rebuilt list.
                setCreateMode(false);
                refreshPages();
                goToNextStep();
            }
            break;
            default:
                // Keys not listed here, such as the executable and java steps, use the inherited
                // activation.
                super.activatePage(pageKey);
        }
    }

    @Override
    protected void initSteps() {
    }

    @Override
    protected void startCompile(StepPanel nextStep) {
        // Instead of compiling, the wizard jumps straight to the finished page.
        showStep("finished");
    }

    @Override
    protected void createSteps() {
        // Every page object is created here once and reused for all launchers; several of them are
        // assigned to fields not declared in this class.
        launcherTypePage = new LauncherTypePage(this);
        executableStep = new LauncherLocationPanel(this, owner);
        redirectionStep = new ExtraLauncherOptionsPage(this);
        singleInstanceStep = new SingleInstancePage(this);
        unixOptionsPage = new UnixLauncherOptionsPage(this);
        externalUnixOptionsPage = new UnixLauncherOptionsPanel(this);
        macosOptionsPage = new MacOsLauncherOptionsPage(this);
        versionInfoStep = new WindowsVersionInfoPanel(this);
        manifestStep = new LauncherPanelBase(this);
        iconPage = new LauncherIconPanel(this);
        javaStep = new InstallationDirVariablesPanel(this, owner);
        vmOptionsFilePage = new VmOptionsPanel(this);
        javaVersionPage = new JavaVersionOverridePanel(this);
        nativeLibStep = new NativeLibraryDirectoryDialog(this);
        vmTypeStep = new JreSearchPage(this);
        splashScreenStep = new ImageResolutionPage(this);
        textLinesStep = new SplashScreenPage(this);
        menuNamePage = new MenuIntegrationPage(this);
        finishedPage = new FinishedPanel(this);
        autoUpdatePage = new AutoUpdateIntegrationPanel(this);
        externalSelectorPage = new ExternalLauncherPanel(this);

        // Binds panels for whichever launcher is set. During construction none is, so only the
        // type and external selector panels are bound.
        buildPageFlow();
    }

    @Override
    protected void createPages() {
        // The type step is always listed; in read-only mode, or with no bound launcher, it is the
        // only step.
        addStep(LAUNCHER_TYPE_KEY, LAUNCHER_TYPE_TITLE);
        if (!isReadOnly()) {
            if (launcher != null) {
                if (launcher.isExternal()) {
                    // External launchers get four steps after the type page: selecting the
                    // executable, menu integration, Unix options and finished.
                    addStep(EXTERNAL_SELECTOR_KEY, EXTERNAL_SELECTOR_TITLE);
                    addStep(MENU_NAME_KEY, MENU_NAME_TITLE);
                    addStep(UNIX_OPTIONS_KEY, UNIX_OPTIONS_TITLE);
                    addStep("finished", "Finished");
                } else {
                    // Regular launchers get top-level steps for executable, icon, java, VM options
                    // file, splash screen and finished, with substeps grouped under executable,
                    // java and splash screen.
                    addStep("executable", "Executable info");
                    addSubStep("executable", "redirection", "Redirection");
                    addSubStep("executable", "singleInstance", "Single instance mode");
                    addSubStep("executable", "versionInfo", WINDOWS_VERSION_INFO_TITLE);
                    addSubStep("executable", "manifest", WINDOWS_MANIFEST_TITLE);
                    addSubStep("executable", UNIX_OPTIONS_KEY, UNIX_OPTIONS_TITLE);
                    addSubStep("executable", MACOS_OPTIONS_KEY, MACOS_OPTIONS_TITLE);
                    addSubStep("executable", MENU_NAME_KEY, MENU_NAME_TITLE);
                    addSubStep("executable", AUTO_UPDATE_KEY, AUTO_UPDATE_TITLE);
                    addStep(ICON_KEY, ICON_TITLE);
                    addStep("java", "Java invocation");
                    addStep(VM_OPTIONS_FILE_KEY, VM_OPTIONS_FILE_TITLE);
                    addSubStep("java", "nativeLib", "Native libraries");
                    addSubStep("java", "vmType", "Preferred VM");
                    addSubStep("java", JAVA_VERSION_OVERRIDE_KEY, JAVA_VERSION_OVERRIDE_TITLE);
                    addStep("splashScreen", "Splash screen");
                    addSubStep("splashScreen", "textLines", "Text lines");
                    addStep("finished", "Finished");
                }
            }
        }
        // Skipped while the constructor is still creating the pages; after that, every rebuild of
        // the step list also rebinds the panels.
        if (pagesBuilt) {
            buildPageFlow();
        }
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
    }

    @Override
    protected String getPageTitle(String origTitle) {
        return origTitle;
    }

    private void buildPageFlow() {
        // Each panel is removed as a config listener right before setPanel binds it to its key.
        // The type and external selector panels are bound for every launcher kind, even when no
        // launcher is set.
        removeConfigListener(launcherTypePage);
        setPanel(launcherTypePage, LAUNCHER_TYPE_KEY);
        removeConfigListener(externalSelectorPage);
        setPanel(externalSelectorPage, EXTERNAL_SELECTOR_KEY);
        if (!isReadOnly()) {
            if (launcher != null) {
                if (launcher.isExternal()) {
                    removeConfigListener(menuNamePage);
                    setPanel(menuNamePage, MENU_NAME_KEY);
                    removeConfigListener(externalUnixOptionsPage);
                    // External launchers bind a separate Unix options panel under the same key
                    // that regular launchers use.
                    setPanel(externalUnixOptionsPage, UNIX_OPTIONS_KEY);
                    removeConfigListener(finishedPage);
                    setPanel(finishedPage, "finished");
                } else {
                    removeConfigListener(executableStep);
                    setPanel(executableStep, "executable");
                    removeConfigListener(menuNamePage);
                    setPanel(menuNamePage, MENU_NAME_KEY);
                    removeConfigListener(redirectionStep);
                    setPanel(redirectionStep, "redirection");
                    removeConfigListener(singleInstanceStep);
                    setPanel(singleInstanceStep, "singleInstance");
                    removeConfigListener(unixOptionsPage);
                    setPanel(unixOptionsPage, UNIX_OPTIONS_KEY);
                    removeConfigListener(macosOptionsPage);
                    setPanel(macosOptionsPage, MACOS_OPTIONS_KEY);
                    removeConfigListener(versionInfoStep);
                    setPanel(versionInfoStep, "versionInfo");
                    removeConfigListener(manifestStep);
                    setPanel(manifestStep, "manifest");
                    removeConfigListener(autoUpdatePage);
                    setPanel(autoUpdatePage, AUTO_UPDATE_KEY);
                    removeConfigListener(iconPage);
                    setPanel(iconPage, ICON_KEY);
                    removeConfigListener(javaStep);
                    setPanel(javaStep, "java");
                    removeConfigListener(vmOptionsFilePage);
                    setPanel(vmOptionsFilePage, VM_OPTIONS_FILE_KEY);
                    removeConfigListener(javaVersionPage);
                    setPanel(javaVersionPage, JAVA_VERSION_OVERRIDE_KEY);
                    removeConfigListener(nativeLibStep);
                    setPanel(nativeLibStep, "nativeLib");
                    removeConfigListener(vmTypeStep);
                    setPanel(vmTypeStep, "vmType");
                    removeConfigListener(splashScreenStep);
                    setPanel(splashScreenStep, "splashScreen");
                    removeConfigListener(textLinesStep);
                    setPanel(textLinesStep, "textLines");
                    removeConfigListener(finishedPage);
                    setPanel(finishedPage, "finished");
                }
            }
        }
    }

}
