/*
 * Main window of the install4j project editor. It owns one project through a ConfigManager and
 * builds the actions, toolbar, menus, content pages and status bar that edit it, in a fixed order
 * in the constructor. Projects are loaded and saved through progress dialogs, and UI updates are
 * posted back to the event thread. A build locks most actions until finishBuild restores them. A
 * daemon timer triggers auto-saves, and the static LOCK ensures only one auto-save check runs at a
 * time across all frames. The frame also serves pages as the factory for variable buttons,
 * variable dialogs and file choosers.
 */
package com.install4j.ui;

import com.welneria.internal.app.AppState;
import com.welneria.internal.app.RecentMenuUpdater;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.ProgressExecutor;
import com.welneria.internal.gui.SaveOrCancel;
import com.welneria.internal.gui.BaseMenu;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.WindowTarget;
import com.welneria.internal.gui.YesNoCancel;
import com.welneria.internal.gui.laf.LafSwitcherMenu;
import com.welneria.internal.gui.laf.LookAndFeelManager;
import com.welneria.internal.gui.recent.RecentFilesHandler;
import com.welneria.internal.gui.recent.ReopenMenu;
import com.welneria.internal.gui.view.View2;
import com.welneria.internal.io.FileUtil;
import com.welneria.internal.license.LicenseEvent;
import com.welneria.internal.license.LicenseListener;
import com.welneria.internal.util.StringUtils;
import com.melmedor.ConfigManager;
import com.melmedor.config.ConfigEvent;
import com.melmedor.config.ConfigListener;
import com.melmedor.config.ConfigProvider;
import com.melmedor.config.TransformableConfig;
import com.melmedor.ui.chooser.ChooserFactory;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoSupport;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.api.Util;
import com.install4j.compiler.BuildMode;
import com.install4j.config.EvaluationDialog;
import com.install4j.config.GlobalSettings;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.jre.JreBundleCache;
import com.install4j.config.advanced.MergedProject;
import com.install4j.config.variables.VariableScope;
import com.install4j.runtime.filechooser.DirectoryChooser;
import com.install4j.runtime.filechooser.FileAccessMode;
import com.install4j.runtime.filechooser.FileChooser;
import com.install4j.runtime.installer.platform.win32.WinTaskBar;
import com.install4j.actions.AboutAction;
import com.install4j.actions.BuildAction;
import com.install4j.actions.CheckUpdateAction;
import com.install4j.actions.CommandLineToolsMenu;
import com.install4j.actions.CreateJreBundleAction;
import com.install4j.actions.DryRunAction;
import com.install4j.actions.HelpAction;
import com.install4j.actions.LicenseKeyAction;
import com.install4j.actions.NewProjectAction;
import com.install4j.actions.OpenPathAction;
import com.install4j.actions.OpenProjectAction;
import com.install4j.actions.OpenSampleProjectAction;
import com.install4j.actions.PreferencesAction;
import com.install4j.actions.PurchaseAction;
import com.install4j.actions.ReportAction;
import com.install4j.actions.SalesAction;
import com.install4j.actions.SaveProjectAction;
import com.install4j.actions.SaveProjectAsAction;
import com.install4j.actions.ShowApiDocumentationAction;
import com.install4j.actions.ShowIdsAction;
import com.install4j.actions.StopBuildAction;
import com.install4j.actions.SupportInfoAction;
import com.install4j.actions.TestInstallerAction;
import com.install4j.actions.UrlAction;
import com.install4j.actions.WebsiteAction;
import com.install4j.jrebundle.JreBundleWizard;
import com.install4j.ui.preferences.PreferencesDialog;
import com.install4j.concepts.AutoInitPage;
import com.install4j.concepts.BuildStep;
import com.install4j.concepts.CodeSigningStep;
import com.install4j.concepts.FilesStep;
import com.install4j.concepts.GeneralSettingsStep;
import com.install4j.concepts.InstallerStep;
import com.install4j.concepts.MediaStep;
import com.install4j.concepts.WizardStep;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.searchsequence.CompilerVariablesStep;
import com.install4j.editor.variables.VariableChooserButton;
import com.install4j.editor.variables.VariableDialogFactory;
import com.install4j.editor.variables.VariableSelectorDialog;
import com.install4j.gui.response.ResponseFileDialog;
import com.install4j.wizard.concepts.DistributionTreeStep;
import com.install4j.filechooser.DirectoryChooserAdapter;
import com.install4j.filechooser.FileChooserAdapter;
import com.install4j.designer.tree.FileSetTreeEditor;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class MainFrame extends BaseFrame implements LicenseListener, RecentFilesHandler, ConfigListener, ConfigProvider, UndoConfigHandler, VariableButtonFactory, ChooserFactory, VariableDialogFactory {
    /**
     * Names given to the undo and redo split buttons in createToolBar, so those buttons can be
     * found by component name.
     */
    public static final String UNDO_BUTTON_NAME = "undoToolbarButton";
    public static final String REDO_BUTTON_NAME = "redoToolbarButton";
    /**
     * System property checked through Boolean.getBoolean in onProjectLoaded; when it is "true", no
     * migration warning dialog is shown after a project is opened.
     */
    public static final String NO_MIGRATION_WARNINGS_PROPERTY = "install4j.noMigrationWarnings";

    private static final Icon EXIT_ICON;
    private static final int AUTO_SAVE_PERIOD = 300000;
    private static final int DEFAULT_WIDTH = 1200;
    private static final int DEFAULT_HEIGHT = 900;
    /**
     * Static, so it is shared by every MainFrame: the auto-save checks of all open windows
     * synchronize on this one object, as does setAutoSaving.
     */
    private static final Object LOCK;
    /**
     * Caches one variable selector dialog per parent window and per scope. The keys are weak, so
     * an entry can be dropped once its window is no longer strongly referenced.
     */
    private WeakHashMap<Window, Map<VariableScope, VariableSelectorDialog>> dialogWindows = new WeakHashMap<>();
    private HtmlReport htmlReport;
    private ConfigManager baseConfig;
    /**
     * Project path to open once the window is first activated or opened. onWindowActivated
     * consumes it, and openProjectFile clears it so it is opened at most once.
     */
    private String pendingPath;
    /**
     * Callback run once after a project with a file has loaded, then set to null in
     * onProjectLoaded.
     */
    private MainFrame.PostOpenTask postOpenTask;
    private PreferencesDialog preferencesDialog;
    /**
     * True while an auto-save is in progress; autoSave skips scheduling another save while it is
     * set.
     */
    private boolean saving;
    /**
     * While true, setModified ignores calls, so views rebuilt after a project replacement cannot
     * mark the fresh project as modified.
     */
    private boolean suppressSave;
    private WindowMenu customMenuBar;
    /**
     * Guards pendingPath and the decision to open a project, which onWindowActivated and
     * openProjectFile both make.
     */
    private final Object projectLock;
    /**
     * Set while confirmSave validates and may show its dialog; other code can read it through
     * isShowingDialog.
     */
    private boolean showingDialog;
    private LafSwitcherMenu lookAndFeelMenu;
    private UndoSupport editActions;
    private NewProjectAction menuActions;
    private OpenProjectAction openProjectAction;
    private OpenSampleProjectAction openSampleProjectAction;
    private SaveProjectAction saveProjectAction;
    private SaveProjectAsAction saveProjectAsAction;
    private ReportAction reportAction;
    private CreateJreBundleAction createJreBundleAction;
    private PreferencesAction preferencesAction;
    /**
     * Both fields use the same action class; CloseExitAction tells them apart by identity.
     */
    private CloseExitAction closeAction;
    private CloseExitAction exitAction;
    private CommandLineToolsMenu buildAction;
    private ShowIdsAction toggleAction;
    private StopBuildAction buildRunAction;
    private BuildAction compileAction;
    private DryRunAction dryRunAction;
    private TestInstallerAction testInstallerAction;
    private LicenseKeyAction licenseKeyAction;
    private HelpAction helpAction;
    private ShowApiDocumentationAction apiDocAction;
    private PurchaseAction purchaseAction;
    private WebsiteAction websiteAction;
    private UrlAction contactSupportAction;
    private UrlAction contactSalesAction;
    private AboutAction aboutAction;
    private CheckUpdateAction checkUpdateAction;
    private JToolBar toolBar;
    private RootViewPanel contentPanel;
    private ProgressPanel statusBar;
    private Timer buildTimer;
    private BuildThread buildThread;
    private JreBundleWizard jreBundleWizard;
    /**
     * Directory last confirmed in a chooser of this window, used first by getDefaultDirectory.
     */
    private File lastDirectory;
    private ReopenMenu reopenMenu;
    private Timer autoSaveTimer;
    /**
     * Edition flag captured when the frame was built; onLicenseEvent compares it with the current
     * flag to detect an edition switch.
     */
    private boolean editionChanged;

    /**
     * The order of steps matters. The default project is set and configured before createActions,
     * so the save action's initial enabled state reflects any ID generated by ensureConfigured.
     * The actions must exist before the toolbar and menus refer to them. The toolbar, panels and
     * status bar must exist before initLayout docks them. The auto-save timer starts only once
     * everything is built.
     */
    public MainFrame(String path, MainFrame.PostOpenTask postOpenTask, boolean restoreBounds) {
        this.projectLock = new Object();
        this.pendingPath = path;
        this.postOpenTask = postOpenTask;
        this.baseConfig = new ConfigManager();
        // Starts from the application's default project; the real project, if any, comes later
        // from pendingPath when the window activates.
        this.setProject((ProjectConfig)Install4JApplication.getInstance().createDefaultProject(null));
        this.editionChanged = GlobalSettings.getInstance().isCustomWidgetsEnabled();
        this.ensureConfigured();
        this.initFrame();
        if (!Install4JApplication.isTest()) {
            initDesktopIntegration();
        }

        this.createActions();
        this.createToolBar();
        this.createPanels();
        this.createMenuBar();
        this.initLayout(restoreBounds);
        this.registerListeners();
        this.startAutoSaveTimer();
    }

    @Override
    public void clearRecentFiles() {
        // The recent project list is global, so clearing it affects every window.
        GlobalSettings.getInstance().clearRecentProjects();
    }

    @Override
    public List<String> getRecentFiles() {
        return GlobalSettings.getInstance().getRecentProjects();
    }

    @Override
    public void openRecentFile(String path, @NotNull Map<String, String> parameters) {
        // The parameters are not used; getRecentFileParameters always supplies an empty map.
        this.openProject(path);
    }

    @Override
    @NotNull
    public Map<String, String> getRecentFileParameters(String path) {
        return Collections.emptyMap();
    }

    public ProjectConfig getProject2() {
        // Reads the project straight from the ConfigManager; the accessors below all return this
        // same object.
        return (ProjectConfig)this.baseConfig.getConfig();
    }

    public void setProject(ProjectConfig project) {
        this.baseConfig.setConfig(project);
    }

    // The pages read the project and the variable button under these names as well.

    public ProjectConfig getProject() {
        return getProject2();
    }

    public ProjectConfig getProjectConfig() {
        return getProject2();
    }

    public ProjectConfig getConfig() {
        return getProject2();
    }

    public ProjectConfig getContext() {
        return getProject2();
    }

    public JComponent decorate(JTextField textField) {
        return createVariableButton(textField);
    }

    public UndoSupport getUndoSupport() {
        return getUndoManager();
    }

    @Override
    public void stopEditing() {
        // Asks the page currently shown to finish any edit in progress; the view's delegate is
        // cast to WizardStep, and a null delegate is skipped.
        WizardStep step = (WizardStep)this.getContentPanel().getViewContainer().getCurrentView().resolveDelegate();
        if (step != null) {
            step.stopEditing();
        }

    }

    public boolean isModified() {
        return this.baseConfig.isModified();
    }

    @Override
    public boolean isModifiedSaved() {
        return isModified();
    }

    @Override
    public void setModified(boolean modified) {
        // Calls made while suppressSave is set, for example during the view reset in
        // configChanged, are dropped.
        if (!this.suppressSave) {
            this.baseConfig.setModified(modified);
        }

    }

    public void addConfigListener(ConfigListener listener) {
        this.baseConfig.addListener(listener);
    }

    public File getProjectFile() {
        return Install4JApplication.getInstance().getProjectFile(this.getProject2());
    }

    public File getProjectDirectory() {
        File projectFile = getProjectFile();
        // Null when the project has never been saved; for a file such as /work/app.install4j it
        // gives /work.
        return projectFile != null ? projectFile.getParentFile() : null;
    }

    /**
     * Where choosers start: the directory last confirmed in this
     * window, else (unless lastOnly) the project's directory.
     */
    public File getDefaultDirectory(boolean lastOnly) {
        // If lastOnly is true, this returns lastDirectory even when it is null, so callers asking
        // only for the remembered directory may get null.
        if (lastDirectory != null || lastOnly) {
            return lastDirectory;
        }
        return getProjectDirectory();
    }

    public void setProjectFile(File file) {
        Install4JApplication.getInstance().setProjectFile(file, this.getProject2());
    }

    @Override
    public TransformableConfig getBaseConfig() {
        return this.getProject2();
    }

    @Override
    public JComponent createVariableButton(JTextField textField) {
        return VariableChooserButton.createButton(textField, this);
    }

    @Override
    public JComponent createVariableButton(JTextField textField, boolean icon) {
        return VariableChooserButton.createButton(textField, this, icon);
    }

    public void showSettingsDialog() {
        if (this.preferencesDialog == null) {
            // Created on first use and then reused, so the dialog keeps its state between
            // openings.
            this.preferencesDialog = new PreferencesDialog(this);
        }

        this.preferencesDialog.setVisible(true);
        // isCanceled is read right after setVisible returns; views are redrawn only when the
        // dialog was confirmed.
        if (!this.preferencesDialog.isCanceled()) {
            this.refreshViews();
        }

    }

    public ProgressPanel getStatusBar() {
        return this.statusBar;
    }

    public RootViewPanel getContentPanel() {
        return this.contentPanel;
    }

    public void setAutoSaving(boolean saving) {
        // Synchronized on the shared LOCK, the same monitor the auto-save timer holds while it
        // checks this flag.
        synchronized(LOCK) {
            this.saving = saving;
        }
    }

    @Override
    public void onLicenseEvent(LicenseEvent event) {
        // Clears the status bar on every license event. The restart notice then appears each time
        // the edition differs from the one seen at construction, not just the first time.
        this.clearStatus();
        boolean multiPlatform = GlobalSettings.getInstance().isCustomWidgetsEnabled();
        if (this.editionChanged != multiPlatform) {
            Dialogs.showInfoDialog(this, "Edition has changed", "The edition of install4j has changed. Please restart install4j now.", JOptionPane.INFORMATION_MESSAGE);
        }

    }

    public void clearStatus() {
        this.statusBar.showMessage(null);
    }

    @Override
    public VariableSelectorDialog createDialog(Window parent, VariableScope scope) {
        // Lookup happens in two steps: first the map for the parent window, then the dialog for
        // the scope. Each is created only when absent, so repeated calls with the same window and
        // scope return the same dialog.
        Map<VariableScope, VariableSelectorDialog> dialogsByScope = this.dialogWindows.computeIfAbsent(parent, (key) -> {
            return new HashMap<>();
        });
        VariableSelectorDialog vsd = dialogsByScope.computeIfAbsent(scope, (s) -> {
            return VariableSelectorDialog.create(parent, this, s);
        });
        // For INSTALLER_RUNTIME the cached dialog is cast to ResponseFileDialog and re-pointed at
        // the application selected on the screens and actions page. This happens on every call,
        // not just the first, so it always tracks the current selection.
        if (scope == VariableScope.INSTALLER_RUNTIME) {
            ApplicationConfig config = this.getModule(ScreensAndActionsStep.class).getSelectedApplication();
            ((ResponseFileDialog)vsd).setSelectedApplication(config);
        }

        return vsd;
    }

    @Override
    public MainFrame getMainFrame() {
        return this;
    }

    @Override
    public void configChanged(ConfigEvent configChangeEvent) {
        // Only a full replacement of the project, as done by setProject, triggers a reset;
        // ordinary edits pass through unchanged.
        if (configChangeEvent.isReplaced()) {
            this.suppressSave = true;

            try {
                // Views are rebuilt with saving suppressed, and the finally block ensures
                // setModified works again even if resetViews throws.
                this.contentPanel.resetViews();
            } finally {
                this.suppressSave = false;
            }

            // Every cached variable dialog, for all windows and scopes, is refreshed so it shows
            // the variables of the new project.
            Iterator<Map<VariableScope, VariableSelectorDialog>> iterator = this.dialogWindows.values().iterator();

            while(iterator.hasNext()) {
                Map<VariableScope, VariableSelectorDialog> m = iterator.next();
                Iterator<VariableSelectorDialog> dialogIterator = m.values().iterator();

                while(dialogIterator.hasNext()) {
                    VariableSelectorDialog vsd = dialogIterator.next();
                    vsd.refresh();
                }
            }
        }

    }

    /**
     * Maps an action class to this frame's single instance. Classes not listed here, such as
     * OpenProjectAction, throw a RuntimeException. SalesAction maps to contactSalesAction, which
     * is held in a UrlAction field and checked again by the final cast.
     */
    public <T extends Action> T getAction(Class<T> actionClass) {
        ToolBarAction action;
        if (actionClass == WebsiteAction.class) {
            action = this.websiteAction;
        } else if (actionClass == LicenseKeyAction.class) {
            action = this.licenseKeyAction;
        } else if (actionClass == AboutAction.class) {
            action = this.aboutAction;
        } else if (actionClass == CheckUpdateAction.class) {
            action = this.checkUpdateAction;
        } else if (actionClass == ReportAction.class) {
            action = this.reportAction;
        } else if (actionClass == BuildAction.class) {
            action = this.compileAction;
        } else if (actionClass == StopBuildAction.class) {
            action = this.buildRunAction;
        } else if (actionClass == DryRunAction.class) {
            action = this.dryRunAction;
        } else if (actionClass == TestInstallerAction.class) {
            action = this.testInstallerAction;
        } else if (actionClass == CreateJreBundleAction.class) {
            action = this.createJreBundleAction;
        } else if (actionClass == HelpAction.class) {
            action = this.helpAction;
        } else if (actionClass == PurchaseAction.class) {
            action = this.purchaseAction;
        } else if (actionClass == SalesAction.class) {
            action = this.contactSalesAction;
        } else if (actionClass == PreferencesAction.class) {
            action = this.preferencesAction;
        } else {
            if (actionClass != ShowIdsAction.class) {
                throw new RuntimeException("No action of type " + actionClass.getName() + " available");
            }

            action = this.toggleAction;
        }

        return actionClass.cast(action);
    }

    public FileChooserAdapter getFileChooser(boolean openDialog, String title) {
        // File and folder choosers are delegated to the tree editor of the distribution tree page,
        // so that page must be available from the view container.
        return this.getTreeEditor().getFileChooser(openDialog, title);
    }

    public DirectoryChooserAdapter getDirectoryChooser(boolean openDialog, String title) {
        return this.getTreeEditor().getFolderChooser(openDialog, title);
    }

    @Override
    public FileChooser createFileChooser(boolean openDialog) {
        return this.getFileChooser(openDialog, null);
    }

    @Override
    public DirectoryChooser createDirectoryChooser(boolean openDialog) {
        return this.getDirectoryChooser(openDialog, null);
    }

    public void markModified() {
        this.getTreeEditor().modified();
    }

    private FileSetTreeEditor getTreeEditor() {
        return this.getModule(DistributionTreeStep.class).getTree();
    }

    public void attachWindow(Window window) {
        // The JRE bundle wizard is created once and reused. It is shown modally on top of the
        // given window, and afterwards the global JreBundleCache is reset.
        if (this.jreBundleWizard == null) {
            this.jreBundleWizard = new JreBundleWizard(this);
        }

        this.jreBundleWizard.showModal(window);
        JreBundleCache.getInstance().reset();
    }

    public void openConfigDialog() {
        // Shows the evaluation dialog only when the license store reports evaluation mode;
        // startBuild calls this before each build.
        if (GlobalSettings.getInstance().getStore().isEvaluation()) {
            (new EvaluationDialog(this)).setVisible(true);
        }

    }

    public boolean confirmClose() {
        // Pending input is revalidated first, so edits still in a field count toward isModified.
        this.contentPanel.revalidateAll();
        if (this.isModified()) {
            // SAVE is the default answer and CANCEL the cancel answer. Cancel keeps the window
            // open, Save closes only if saveProject succeeds, and any other answer closes without
            // saving.
            SaveOrCancel choice = Dialogs.showEnumDialog(this, "Confirm close", "Your configuration has been modified.\nDo you want to save the configuration now?", SaveOrCancel.SAVE, SaveOrCancel.CANCEL, JOptionPane.QUESTION_MESSAGE);
            if (choice == SaveOrCancel.CANCEL) {
                return false;
            }

            if (choice == SaveOrCancel.SAVE) {
                // Saves with progress feedback and error checking; if the user stops at the error
                // check or the Save As chooser, this returns false and the close is abandoned.
                return this.saveProject(true, true);
            }
        }

        return true;
    }

    public void reloadProject() {
        this.contentPanel.revalidateAll();
        // Order: input revalidated, HTML report regenerated from the current project, application
        // list refreshed, then all views redrawn.
        this.htmlReport.export(this.getProject2());
        this.getModule(ScreensAndActionsStep.class).refreshApplications();
        this.refreshViews();
    }

    /**
     * Redraws the views of all pages, e.g. after a change that shows in several of them.
     */
    public void refreshViews() {
        this.contentPanel.getViewContainer().refreshViews();
    }

    public boolean isShowingDialog() {
        return this.showingDialog;
    }

    public void setDialogShowing(boolean showingDialog) {
        this.showingDialog = showingDialog;
    }

    public boolean saveProject(boolean withFeedback, boolean checkForErrors) {
        this.contentPanel.revalidateAll();
        // Validation is skipped when checkForErrors is false, which is how auto-save calls this,
        // and also in test mode.
        if (checkForErrors && !Install4JApplication.isTest()) {
            switch(this.confirmSave()) {
                // Choosing CHECK runs validation again and returns without saving; CANCEL returns
                // without saving; SAVE falls through to the write below.
                case CHECK:
                    this.validateProject();
                    return false;
                case CANCEL:
                    return false;
            }
        }

        ProjectConfig project = this.getProject2();
        // A project without a file goes through Save As; otherwise it is written back to its
        // current file.
        if (project.getConfigFile() == null) {
            return this.saveProjectAs(withFeedback);
        } else {
            File file = project.getConfigFile();
            return this.saveProjectFile(file, withFeedback);
        }
    }

    private SaveChoice confirmSave() {
        this.showingDialog = true;

        try {
            // A valid project returns SAVE without any dialog. Only an invalid one asks the user,
            // with CHECK offered as the default.
            if (!this.validateProject()) {
                return Dialogs.showEnumDialog(this, "Project is inconsistent", "There are errors in the project configuration that could lead to build failures.\n\nDo you want to check the errors or save anyway?", MainFrame.SaveChoice.CHECK, MainFrame.SaveChoice.CANCEL, JOptionPane.QUESTION_MESSAGE);
            }
        } finally {
            this.showingDialog = false;
        }

        return MainFrame.SaveChoice.SAVE;
    }

    public boolean saveProjectFile(File file, boolean withFeedback) {
        // With feedback, the write runs through ProgressExecutor.callWithProgress under the active
        // frame. An exception thrown there is printed and reported as false.
        if (withFeedback) {
            try {
                return ProgressExecutor.callWithProgress(() -> {
                    return this.writeProject(file);
                }, "Saving project ...", BaseFrame.getActiveFrame());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return this.writeProject(file);
        }
    }

    private boolean writeProject(File file) {
        ProjectConfig project = this.getProject2();
        // The new file is set before parseReplacements, so when all paths are relative they are
        // worked out against the file being written, which matters for Save As into another
        // directory.
        project.setConfigFile(file);
        if (project.getApplicationSettings().isAllPathsRelative()) {
            project.parseReplacements(file);
            BorderUtils.runOnEventThread(() -> {
                this.contentPanel.enableAll();
            });
        }

        try {
            // keep the previous version as a backup file with a trailing "~"
            if (file.exists() && project.getApplicationSettings().isBackupOnSave()) {
                // The backup is made before save overwrites the file; saving /work/app.install4j
                // copies the old content to /work/app.install4j~, replacing any earlier backup.
                FileUtil.copyFile(file, new File(file.getPath() + "~"));
            }

            // UI updates in this method are handed to BorderUtils.runOnEventThread because
            // writeProject can be invoked through ProgressExecutor.
            project.save(file);
            BorderUtils.runOnEventThread(() -> {
                String path = file.getPath();
                // These steps run only after a successful save: the modified flag is cleared, undo
                // history is dropped, the title is rebuilt from the new file, and the path is
                // added to the global recent list.
                this.setModified(false);
                this.editActions.resetHistory();
                this.updateTitle();
                GlobalSettings.getInstance().addRecentProject(path);
            });
            return true;
        } catch (Exception e) {
            // A failed save shows an error dialog with the exception message and returns false,
            // leaving the modified flag and the file setting as they are.
            BorderUtils.runOnEventThread(() -> {
                Dialogs.showInfoDialog(this, "Project file could not be saved", "Error saving configuration: " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
            });
            e.printStackTrace();
            return false;
        }
    }

    public boolean saveProjectAs(boolean withFeedback) {
        // The chooser starts in the globally remembered last directory, not this window's
        // lastDirectory.
        File dir = new File(GlobalSettings.getInstance().getLastDirectorySettings().getLastDirectory());
        FileChooser fileChooser = FileChooser.create().parent(this).currentDirectory(dir).addFileFilter(new ProjectFileFilter()).title("Save install4j project").fileAccessMode(FileAccessMode.SAVE);
        boolean success = false;
        if (fileChooser.select()) {
            File file = fileChooser.getSelectedFile();
            String name = file.getName();
            int lastDot = name.lastIndexOf(".");
            // The extension check ignores case. "app" becomes "app.install4j", "app.xml" becomes
            // "app.xml.install4j", and "App.INSTALL4J" is kept as is.
            if (lastDot == -1 || !name.substring(lastDot).equalsIgnoreCase(".install4j")) {
                file = new File(file.getParentFile(), name + ".install4j");
            }

            // The ID question is asked only when the project already had a file; a never-saved
            // project gets NO and keeps its ID.
            YesNoCancel choice = this.getProject2().getConfigFile() != null ? Dialogs.showEnumDialog(this, "Regenerate application ID", "Do you want to regenerate the application ID?\n\nThis is recommended if you're starting a different project\nwith a separate update cycle.", YesNoCancel.YES, YesNoCancel.CANCEL, JOptionPane.QUESTION_MESSAGE) : YesNoCancel.NO;
            if (choice == YesNoCancel.YES) {
                this.getProject2().getApplicationSettings().generateApplicationId();
                // enableAll runs after a new ID is generated.
                this.contentPanel.enableAll();
            }

            // CANCEL leaves success false. Otherwise the chosen directory becomes the global last
            // directory before the write, and the cursor is switched for the duration of
            // saveProjectFile and then switched back.
            if (choice != YesNoCancel.CANCEL) {
                GlobalSettings.getInstance().getLastDirectorySettings().setLastDirectory(file.getParent());
                this.setCursor(Cursor.getPredefinedCursor(3));
                success = this.saveProjectFile(file, withFeedback);
                this.setCursor(Cursor.getPredefinedCursor(0));
            }
        }

        return success;
    }

    public void openProject(String path) {
        boolean newFrame;
        // If any window already has this path open, no question is asked and newFrame stays false;
        // openProjectFile then brings that window forward, or offers a revert when it is this
        // window.
        if (Install4JApplication.getInstance().findOpenFrame(path) != null) {
            newFrame = false;
        } else {
            // THIS_WINDOW is the default answer and CANCEL aborts; only NEW_WINDOW hands the path
            // to the application to open in a fresh frame.
            WindowTarget windowTarget = Dialogs.showEnumDialog(this, "Open project in new window?", null, WindowTarget.THIS_WINDOW, WindowTarget.CANCEL, JOptionPane.QUESTION_MESSAGE);
            if (windowTarget == WindowTarget.CANCEL) {
                return;
            }

            newFrame = windowTarget == WindowTarget.NEW_WINDOW;
        }

        if (newFrame) {
            Install4JApplication.getInstance().openFile(path);
        } else if (this.confirmClose()) {
            this.openProjectFile(path);
        }

    }

    public void openProjectFile(String newPath) {
        synchronized(this.projectLock) {
            // Clearing pendingPath under the lock stops onWindowActivated from opening the same
            // path a second time.
            this.pendingPath = null;
            MainFrame existingFrame = Install4JApplication.getInstance().findOpenFrame(newPath);
            if (existingFrame != null && existingFrame != this) {
                existingFrame.toFront();
            } else if (existingFrame == null || Dialogs.showEnumDialog(this, "Confirm revert", "Do you want to revert this project to the last saved version?", Answer.NO, Answer.NO, JOptionPane.QUESTION_MESSAGE) == Answer.YES) {
                // The old project is disposed before loading starts. The load is posted with
                // invokeLater and runs under a progress dialog; its Runnable result, run
                // afterwards, finishes the open, and null means the load failed.
                this.releaseProject();
                SwingUtilities.invokeLater(() -> {
                    Runnable runnable = ProgressExecutor.runWithProgress(() -> {
                        return this.loadProject(newPath);
                    }, "Opening project ...", this);
                    if (runnable != null) {
                        runnable.run();
                    }

                });
            }

        }
    }

    private void releaseProject() {
        ProjectConfig oldProject = this.getProject2();
        if (oldProject != null) {
            oldProject.dispose();
        }

    }

    private Runnable loadProject(String newPath) {
        try {
            final ProjectConfig newProject = ProjectConfig.loadProject(newPath);
            // For each filter name in the media build settings that matches a merged project,
            // getProjectFor is called while still in the loader. A failure for one merged project
            // is printed and skipped, so the main project still opens.
            Iterator iterator = newProject.getMediaBuildSettings().getFilterNames().iterator();

            while(iterator.hasNext()) {
                String filterName = (String)iterator.next();
                MergedProject filter = newProject.getApplicationSettings().getMergedProjects().findById(filterName);
                if (filter != null) {
                    try {
                        newProject.getProjectFor(filter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The swap to the new project happens on the event thread. The returned Runnable
            // defers onProjectLoaded until the progress run has returned its result.
            return BorderUtils.<Runnable>callOnEventThread(() -> {
                this.setProject(newProject);
                this.updateTitle();
                // The save action starts disabled because the freshly loaded project has no
                // unsaved changes yet.
                this.saveProjectAction.setEnabled(false);
                // ensureConfigured returns false when it had to generate an application ID;
                // enableAll is then called so the pages reflect it.
                if (!this.ensureConfigured()) {
                    this.getContentPanel().enableAll();
                }

                return () -> {
                    this.onProjectLoaded(newProject);
                };
            });
        } catch (Exception e) {
            e.printStackTrace();
            BorderUtils.runOnEventThread(() -> {
                Dialogs.showInfoDialog(this, "Project file could not be read", "Error loading configuration: " + e.getMessage(), JOptionPane.ERROR_MESSAGE);
            });
            return null;
        }
    }

    public void updateTitle() {
        boolean multiPlatform = GlobalSettings.getInstance().isCustomWidgetsEnabled();
        // For a multi-platform license and a file /work/MyApp.install4j this gives "install4j
        // Multi-Platform Edition [MyApp]"; an unsaved project shows only the edition.
        StringBuilder title = new StringBuilder("install4j" + (multiPlatform ? " Multi-Platform Edition" : " Windows Edition"));
        if (this.getProject2().getConfigFile() != null) {
            title.append(" [");
            title.append(this.getProjectName());
            title.append(']');
        }

        this.setTitle(title.toString());
    }

    public void startBuild(BuildMode buildMode) {
        this.contentPanel.revalidateAll();
        // An invalid project does nothing at all here; the build starts only after all checked
        // pages validate.
        if (this.validateProject()) {
            this.openConfigDialog();
            this.contentPanel.getViewContainer().select(BuildStep.class);
            // Navigation and nearly every project and file action are disabled so the project
            // cannot be switched, saved or edited during the build. The stop/build action is
            // switched to its stop role and stays enabled so the build can be cancelled.
            this.contentPanel.getViewContainer().getNavigation().setEnabled(false);
            this.contentPanel.setProgressVisible(false);
            this.buildRunAction.switchToStop();
            this.toggleAction.setEnabled(false);
            this.preferencesAction.setEnabled(false);
            this.closeAction.setEnabled(false);
            this.saveProjectAction.setEnabled(false);
            this.compileAction.setEnabled(false);
            this.dryRunAction.setEnabled(false);
            this.testInstallerAction.setEnabled(false);
            this.menuActions.setEnabled(false);
            this.openProjectAction.setEnabled(false);
            this.openSampleProjectAction.setEnabled(false);
            this.createJreBundleAction.setEnabled(false);
            this.saveProjectAsAction.setEnabled(false);
            this.reportAction.setEnabled(false);
            this.reopenMenu.setEnabled(false);
            this.buildAction.setEnabled(false);
            this.editActions.disableButtons();
            this.statusBar.showMessage(buildMode.getLabel() + " in progress");
            this.statusBar.setProgressVisible(true);
            // Starts the one-second elapsed time ticker that finishBuild cancels.
            this.startProgressTimer();
            BuildStep buildStep = this.contentPanel.getView(BuildStep.class);
            buildStep.disableOptions();
            // The build thread gets the build page, which receives the build output, and the
            // chosen mode.
            this.buildThread = new BuildThread(this, buildStep, buildMode);
            this.buildThread.start();
        }

    }

    public BuildThread getBuildThread() {
        return this.buildThread;
    }

    public void finishBuild() {
        // Without a running build this does nothing, so extra calls are no-ops; the field is
        // nulled at the end.
        if (this.buildThread != null) {
            this.buildTimer.cancel();
            // Passing -1 resets the elapsed time display.
            this.statusBar.setElapsedTime(-1);
            this.contentPanel.getViewContainer().getNavigation().setEnabled(true);
            this.contentPanel.setProgressVisible(true);
            this.buildRunAction.initialize();
            this.buildRunAction.setEnabled(true);
            this.toggleAction.setEnabled(true);
            this.preferencesAction.setEnabled(true);
            this.closeAction.setEnabled(true);
            // The save action comes back only if the project is modified, matching its normal
            // enabled state.
            this.saveProjectAction.setEnabled(this.baseConfig.isModified());
            this.menuActions.setEnabled(true);
            this.openProjectAction.setEnabled(true);
            this.openSampleProjectAction.setEnabled(true);
            this.compileAction.setEnabled(true);
            this.dryRunAction.setEnabled(true);
            this.testInstallerAction.setEnabled(true);
            this.createJreBundleAction.setEnabled(true);
            this.saveProjectAsAction.setEnabled(true);
            this.reportAction.setEnabled(true);
            this.reopenMenu.setEnabled(true);
            this.buildAction.setEnabled(true);
            // updateEnabled restores the undo and redo buttons to match the current history
            // instead of simply enabling them.
            this.editActions.updateEnabled();
            this.statusBar.setProgressVisible(false);
            WinTaskBar.getTaskBar(this).flash();
            this.contentPanel.getView(BuildStep.class).enableOptions();
            this.buildThread = null;
        }

    }

    public void cancelBuild() {
        // The stop action is disabled at once, so repeated clicks do nothing.
        this.buildRunAction.setEnabled(false);
        // The field is copied first because finishBuild may set it to null meanwhile; a null copy
        // means there is nothing to cancel.
        BuildThread localBuildThread = this.buildThread;
        if (localBuildThread != null) {
            synchronized(localBuildThread) {
                // Checked under the thread's own monitor, so a finished build or a second cancel
                // request does not call cancel again or overwrite the status message.
                if (!localBuildThread.isFinished() && !localBuildThread.isCancelRequested()) {
                    localBuildThread.cancel();
                    this.statusBar.showMessage("Cancelling build ...");
                }
            }
        }

    }

    private void createActions() {
        // Every action is created here before the toolbar and menus are built, since createToolBar
        // and createMenuBar only place these existing instances.
        this.editActions = new UndoSupport(this);
        this.menuActions = new NewProjectAction(this);
        this.openProjectAction = new OpenProjectAction(this);
        this.openSampleProjectAction = new OpenSampleProjectAction(this, Install4JApplication.getInstance().getUserSamplesDir());
        this.saveProjectAction = new SaveProjectAction(this);
        // Enabled at once if ensureConfigured already marked the project as modified.
        this.saveProjectAction.setEnabled(this.isModified());
        this.saveProjectAsAction = new SaveProjectAsAction(this);
        this.reportAction = new ReportAction(this);
        this.createJreBundleAction = new CreateJreBundleAction(this);
        this.preferencesAction = new PreferencesAction(this);
        this.closeAction = new MainFrame.CloseExitAction("Close Project", BorderUtils.FOLDER_ICON);
        this.closeAction.putValue("ShortDescription", "Close current project");
        this.exitAction = new MainFrame.CloseExitAction("Exit install4j", EXIT_ICON);
        this.exitAction.putValue("ShortDescription", "Close all open projects and exit install4j");
        this.buildAction = new CommandLineToolsMenu(this);
        this.toggleAction = new ShowIdsAction();
        this.buildRunAction = new StopBuildAction(this);
        this.compileAction = new BuildAction(this);
        this.dryRunAction = new DryRunAction(this);
        this.testInstallerAction = new TestInstallerAction(this);
        this.apiDocAction = new ShowApiDocumentationAction();
        this.licenseKeyAction = new LicenseKeyAction(this);
        this.websiteAction = new WebsiteAction(Install4JApplication.INSTALL4J_URL);
        this.contactSupportAction = new SupportInfoAction("Contact Support");
        this.contactSalesAction = new SalesAction("Contact Sales");
        this.helpAction = new HelpAction(this);
        this.purchaseAction = new PurchaseAction();
        this.aboutAction = new AboutAction(this);
        this.checkUpdateAction = new CheckUpdateAction(this);
    }

    private void createMenuBar() {
        // The reopen menu uses this frame as its RecentFilesHandler to list, clear and open recent
        // projects.
        this.reopenMenu = new ReopenMenu("Reopen", this);
        JMenuBar menuBar = new JMenuBar();
        JMenu projectMenu = new BaseMenu("Project");
        projectMenu.setMnemonic(80);
        projectMenu.add(this.menuActions);
        projectMenu.addSeparator();
        projectMenu.add(this.openProjectAction);
        projectMenu.add(this.openSampleProjectAction);
        this.reopenMenu.addTo(projectMenu);
        projectMenu.add(this.saveProjectAction);
        projectMenu.add(this.saveProjectAsAction);
        projectMenu.addSeparator();
        projectMenu.add(this.reportAction);
        projectMenu.addSeparator();
        projectMenu.add(this.createJreBundleAction);
        projectMenu.addSeparator();
        projectMenu.add(this.preferencesAction);
        projectMenu.add(this.toggleAction.createCheckBoxMenuItem());
        // The command-line tools entry is added to the menu only on macOS; createToolBar adds its
        // toggle button under the same condition.
        if (Util.isMacOS()) {
            projectMenu.add(this.buildAction.createMenuItem());
        }

        projectMenu.addSeparator();
        projectMenu.add(this.closeAction);
        // Exit gets an accelerator built from the platform's menu shortcut mask combined with an
        // extra modifier.
        projectMenu.add(this.exitAction).setAccelerator(KeyStroke.getKeyStroke(88, GuiConstants.MENU_SHORTCUT_MASK | 512));
        JMenu jMenu = new BaseMenu("Edit");
        jMenu.setMnemonic(69);
        jMenu.add(this.editActions.getUndoAction());
        jMenu.add(this.editActions.getRedoAction());
        JMenu buildMenu = new BaseMenu("Build");
        buildMenu.setMnemonic(66);
        buildMenu.add(this.buildRunAction);
        buildMenu.add(this.dryRunAction);
        buildMenu.add(this.testInstallerAction);
        JMenu helpMenu = new BaseMenu("Help");
        helpMenu.setMnemonic(72);
        helpMenu.add(this.helpAction);
        helpMenu.add(this.apiDocAction);
        JMenu showMenu = new BaseMenu("Show Directories");
        showMenu.setIcon(BorderUtils.FOLDER_ICON);
        showMenu.add(new OpenPathAction("Show Directory Containing the Global Config File", GlobalSettings.getInstance().getConfigDirectory()));
        showMenu.add(new OpenPathAction("Show Directory Containing Pre-Created JRE Bundles", Install4JApplication.getInstance().getJresDir()));
        showMenu.add(new OpenPathAction("Show Directory Containing Generated JRE Bundles", Install4JApplication.getInstance().getCachedJresDir()));
        helpMenu.add(showMenu);
        helpMenu.addSeparator();
        helpMenu.add(this.checkUpdateAction);
        helpMenu.addSeparator();
        helpMenu.add(this.purchaseAction);
        helpMenu.add(this.contactSalesAction);
        helpMenu.add(this.contactSupportAction);
        helpMenu.add(this.websiteAction);
        helpMenu.addSeparator();
        helpMenu.add(this.licenseKeyAction);
        helpMenu.add(this.aboutAction);
        menuBar.add(projectMenu);
        menuBar.add(jMenu);
        menuBar.add(buildMenu);
        // The window menu is created lazily through getCustomMenuBar and sits between Build and
        // Help.
        menuBar.add(this.getCustomMenuBar());
        menuBar.add(helpMenu);
        // The look-and-feel switcher exists only in LookAndFeelManager.DEV_MODE; the activation
        // handlers below check for null because of this.
        if (LookAndFeelManager.DEV_MODE) {
            this.lookAndFeelMenu = new LafSwitcherMenu(GlobalSettings.getInstance(), menuBar);
        }

        this.setJMenuBar(menuBar);
    }

    @Override
    protected void frameActivated(WindowEvent e) {
        super.frameActivated(e);
        if (this.lookAndFeelMenu != null) {
            this.lookAndFeelMenu.onFrameActivated();
        }

    }

    @Override
    protected void frameDeactivated(WindowEvent e) {
        super.frameDeactivated(e);
        if (this.lookAndFeelMenu != null) {
            this.lookAndFeelMenu.onFrameDeactivated();
        }

    }

    private void createPanels() {
        // The status bar and content panel must exist before initLayout, and htmlReport before
        // reloadProject uses it.
        this.statusBar = new ProgressPanel(this);
        this.contentPanel = new RootViewPanel(this);
        this.htmlReport = new HtmlReport(this);
    }

    private void createToolBar() {
        this.toolBar = new JToolBar();
        this.toolBar.setOpaque(false);
        this.toolBar.setName("mainToolBar");
        this.toolBar.add(this.menuActions.createToolBarButton(true));
        this.toolBar.add(this.openProjectAction.createToolBarButton(true));
        this.toolBar.add(this.saveProjectAction.createToolBarButton(true));
        this.toolBar.add(this.reportAction.createToolBarButton(true));
        this.toolBar.addSeparator();
        // The undo and redo buttons are split buttons named with the UNDO_BUTTON_NAME and
        // REDO_BUTTON_NAME values.
        this.toolBar.add(this.setComponentName(this.editActions.getUndoAction().createSplitButton(true), "undoToolbarButton"));
        this.toolBar.add(this.setComponentName(this.editActions.getRedoAction().createSplitButton(true), "redoToolbarButton"));
        this.toolBar.addSeparator();
        this.toolBar.add(this.buildRunAction.createToolBarButton(true));
        this.toolBar.add(this.dryRunAction.createToolBarButton(true));
        this.toolBar.add(this.testInstallerAction.createToolBarButton(true));
        this.toolBar.addSeparator();
        if (Util.isMacOS()) {
            this.toolBar.add(this.buildAction.createToolBarToggleButton(true));
        }

        this.toolBar.add(this.toggleAction.createToolBarToggleButton(true));
        this.toolBar.add(this.helpAction.createToolBarButton(true));
        this.toolBar.addSeparator();
        this.toolBar.setFloatable(false);
        BorderUtils.configureToolBar(this.toolBar);
    }

    private JComponent setComponentName(JComponent c, String name) {
        c.setName(name);
        return c;
    }

    private void initLayout(boolean restoreBounds) {
        this.updateTitle();
        // Bounds come from getSavedBounds and are adjusted by fitBounds, both inherited from
        // BaseFrame; the frame can then not be shrunk below 500 by 400.
        this.setBounds(fitBounds(getSavedBounds(restoreBounds), restoreBounds));
        this.setMinimumSize(new Dimension(500, 400));
        BorderUtils.setIconImages(Dialogs.WINDOW_ICONS, this);
        // MigLayout docks the toolbar at the top, the content panel in the center and the status
        // bar at the bottom, with 8-pixel side insets.
        JPanel panel = new JPanel(new MigLayout("insets 0 8 0 8"));
        panel.add(this.toolBar, "dock north, gapleft 8, gapbottom 8");
        panel.add(this.contentPanel, "dock center");
        panel.add(this.statusBar, "dock south");
        panel.setOpaque(false);
        this.setContentPane(panel);
        // A message from the application state, if one exists, is shown in the status bar from the
        // start.
        AppState state = Install4JApplication.getInstance().getState();
        if (state != null) {
            this.statusBar.showMessage(state.getMessage());
        }

    }

    private void registerListeners() {
        // Closing is handled by the windowClosing listener below, which goes through closeWindow
        // and so through confirmClose.
        this.setDefaultCloseOperation(0);
        GlobalSettings.getInstance().getStore().addLicenseListener(this);
        this.addConfigListener(this);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                // Both activation and first opening call onWindowActivated, so a pending path
                // opens on whichever event comes first.
                MainFrame.this.onWindowActivated();
            }

            @Override
            public void windowOpened(WindowEvent e) {
                MainFrame.this.onWindowActivated();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                MainFrame.this.closeWindow();
            }
        });
        (new SettingsPanel()).install(this.toolBar);
    }

    public void onWindowActivated() {
        synchronized(this.projectLock) {
            // The pending path is taken and cleared under the lock, so it opens only once. The
            // content pane is painted immediately so the window is drawn before the load starts;
            // on later activations the recent menu is refreshed instead.
            if (this.pendingPath != null) {
                String openPath = this.pendingPath;
                this.pendingPath = null;
                JComponent contentPane = (JComponent)this.getContentPane();
                contentPane.paintImmediately(contentPane.getBounds());
                this.openProjectFile(openPath);
            } else {
                this.updateRecentMenu();
            }
        }

    }

    // checks every five minutes whether the project should be saved automatically
    private void startAutoSaveTimer() {
        // A daemon timer, so it does not keep the JVM alive; closeWindow cancels it.
        this.autoSaveTimer = new Timer(true);
        this.autoSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The check runs on the timer thread while holding the shared LOCK.
                synchronized(MainFrame.LOCK) {
                    MainFrame.this.autoSave();
                }
            }
        }, 300000L, 300000L);
    }

    private void autoSave() {
        ProjectConfig project = this.getProject2();
        // Auto-save needs all of: a project file, unsaved changes, auto-save enabled in the
        // project's application settings, and no save already running. A never-saved project is
        // never auto-saved.
        if (project.getConfigFile() != null && this.isModified() && project.getApplicationSettings().isAutoSave() && !this.saving) {
            // The save itself is posted to the event thread. It uses no progress dialog and no
            // error check, so validation dialogs do not interrupt the user.
            SwingUtilities.invokeLater(() -> {
                this.saving = true;

                try {
                    // Status messages are shown only while buildRunAction is enabled.
                    if (this.buildRunAction.isEnabled()) {
                        this.statusBar.showMessage("Saving project ...");
                    }

                    this.saveProject(false, false);
                    if (this.buildRunAction.isEnabled()) {
                        this.statusBar.showMessage("Project saved.");
                    }
                } finally {
                    // Reset in finally so one failed save does not block all later auto-saves.
                    this.saving = false;
                }

            });
        }

    }

    public void closeWindow() {
        // Cleanup happens only if the close was confirmed. The project is disposed, the auto-save
        // timer stopped, and the application told to drop this frame.
        if (this.confirmClose()) {
            this.releaseProject();
            this.autoSaveTimer.cancel();
            Install4JApplication.getInstance().closeFrame(this);
        }

    }

    @Override
    protected int getDefaultWidth() {
        // In screencast mode the default size is 1000 by 780 instead of 1200 by 900.
        return Install4JApplication.isScreencast() ? 1000 : 1200;
    }

    @Override
    protected int getDefaultHeight() {
        return Install4JApplication.isScreencast() ? 780 : 900;
    }

    @Override
    protected String getFrameName() {
        // Identifier for this kind of frame, used by BaseFrame.
        return "Install4JFrame";
    }

    private void startProgressTimer() {
        this.buildTimer = new Timer(true);
        // Elapsed time is measured against the scheduled execution time rather than the current
        // clock. A run scheduled 2500 ms after start shows 2, since the integer division by 1000
        // rounds down.
        long start = System.currentTimeMillis();
        this.buildTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                long now = this.scheduledExecutionTime();
                final int progressSeconds = (int)((now - start) / 1000L);
                // The timer thread only computes the value; the status bar is updated on the event
                // queue.
                EventQueue.invokeLater(() -> {
                    MainFrame.this.statusBar.setElapsedTime(progressSeconds);
                });
            }
        }, 0L, 1000L);
    }

    private boolean validateProject() {
        // Only these five pages are checked, and the && chain stops at the first page whose
        // bindings are invalid.
        return this.contentPanel.getView(GeneralSettingsStep.class).allBindingsValid() && this.contentPanel.getView(FilesStep.class).allBindingsValid() && this.contentPanel.getView(InstallerStep.class).allBindingsValid() && this.contentPanel.getView(MediaStep.class).allBindingsValid() && this.contentPanel.getView(CodeSigningStep.class).allBindingsValid();
    }

    private void onProjectLoaded(ProjectConfig newProject) {
        // Projects without a file get none of this: no recent entry, no migration check, no
        // post-open task and no bringing to front.
        if (this.getProject2().getConfigFile() != null) {
            GlobalSettings.getInstance().addRecentProject(newProject.getConfigPath());
            if (!Boolean.getBoolean("install4j.noMigrationWarnings")) {
                // versions 1.0, 2.0 and 3.x before 3.9 get the pre-4.0 warning
                if (!newProject.getVersion().startsWith("1.0") && !newProject.getVersion().startsWith("2.0") && (!newProject.getVersion().startsWith("3.") || newProject.getVersion().startsWith("3.9"))) {
                    if (newProject.isTransformed()) {
                        this.showMigrationDialog("Migration warning", "This is a project file from an older version of install4j.\nThe project file had to be transformed for the current version.\n\nNote: After you save this project, it cannot be opened again with earlier versions.");
                        // Marking the migrated project as modified prompts a save in the new
                        // format on close and lets auto-save pick it up.
                        this.setModified(true);
                    }
                } else {
                    this.showMigrationDialog("Migration warning", "This is a project file from a pre-4.0 version of install4j. Some concepts have changed in install4j.\nProjects from older versions can still be read, but some information will be lost.\n\nMost importantly, old custom code does not work with this version. Also, a number of\nmedia file-specific settings which are now in the installer sections could not be transferred.\n\nIt is recommended that you check all settings in your project.\n\nNote: After you save this project, it cannot be opened again with earlier versions.");
                    this.setModified(true);
                }
            }

            if (this.postOpenTask != null) {
                // The post-open task runs once and is then cleared, so a later open in this window
                // does not repeat it.
                this.postOpenTask.run(this);
                this.postOpenTask = null;
            }

            SwingUtilities.invokeLater(this::toFront);
            this.updateRecentMenu();
            // Lets the application continue with the next queued project to open, if any.
            Install4JApplication.getInstance().openNextPending();
        }

    }

    private void showMigrationDialog(String title, String message) {
        // OK is both the default and the cancel answer; only SHOW_BLOG opens the blog URL in a
        // browser.
        MainFrame.MigrationChoice result = Dialogs.showEnumDialog(this, title, message, MainFrame.MigrationChoice.OK, MainFrame.MigrationChoice.OK, JOptionPane.WARNING_MESSAGE);
        if (result == MainFrame.MigrationChoice.SHOW_BLOG) {
            Util.showUrl(Install4JApplication.BLOG_URL);
        }

    }

    private void updateRecentMenu() {
        RecentMenuUpdater.update(Install4JApplication.getInstance());
    }

    private boolean ensureConfigured() {
        ProjectConfig project = this.getProject2();
        // An ID is generated only for a project that does not use templates and has an empty
        // application ID. The project is then marked modified and false is returned, which
        // loadProject uses to decide whether to call enableAll.
        if (!project.isUsingTemplates() && project.getApplicationSettings().getApplicationId(false).isEmpty()) {
            project.getApplicationSettings().generateApplicationId();
            this.setModified(true);
            return false;
        } else {
            return true;
        }
    }

    public String getTitleWithPath() {
        // a new project has no file until it is saved
        if (this.getProject2().getConfigFile() == null) {
            return "New project";
        }
        // For /home/u/projects/MyApp.install4j this gives "MyApp [in /home/u/projects]", with the
        // directory shortened to WindowMenu.maxFileLength.
        StringBuilder res = new StringBuilder(this.getProjectName());
        res.append(" [in ");
        res.append(StringUtils.shortenPath((new File(this.getProject2().getConfigPath())).getParentFile(), WindowMenu.maxFileLength));
        res.append("]");
        return res.toString();
    }

    private String getProjectName() {
        String res = (new File(this.getProject2().getConfigPath())).getName();
        // Removes only the last extension, so "my.app.install4j" becomes "my.app"; a name with no
        // dot is kept whole.
        int lastDot = res.lastIndexOf(46);
        if (lastDot > -1) {
            res = res.substring(0, lastDot);
        }

        return res;
    }

    public WindowMenu getCustomMenuBar() {
        // Created on first call; createMenuBar uses this getter to put the same instance into the
        // menu bar.
        if (this.customMenuBar == null) {
            this.customMenuBar = new WindowMenu(this);
        }

        return this.customMenuBar;
    }

    @Override
    public void setVisible(boolean visible) {
        // Keeps WindowStack in step with visibility: shown frames are added and hidden ones
        // removed.
        super.setVisible(visible);
        if (visible) {
            WindowStack.addWindow(this);
        } else {
            WindowStack.removeWindow(this);
        }

    }

    @Override
    public void mouseBackward(MouseEvent e) {
        // Mouse back and forward buttons move through the page navigation history.
        this.contentPanel.getViewContainer().navigateBack(e);
    }

    @Override
    public void mouseForward(MouseEvent e) {
        this.contentPanel.getViewContainer().navigateForward(e);
    }

    public void refreshAll() {
        // Marks the project modified and then reloads the compiler variables page.
        this.setModified(true);
        this.getModule(CompilerVariablesStep.class).reloadContents();
    }

    public <T extends AutoInitPage> T getModule(Class<T> stepClass) {
        // The cast is unchecked; the view container must return a page of the requested class.
        return (T)this.contentPanel.getViewContainer().getStep(stepClass);
    }

    /**
     * The directory a file chooser of this window last confirmed; null until one was chosen.
     */
    public File getLastDirectory() {
        return this.lastDirectory;
    }

    public void setLastDirectory(File lastDirectory) {
        // The value set here is what getDefaultDirectory prefers over the project directory.
        this.lastDirectory = lastDirectory;
    }

    @Override
    public UndoSupport getUndoManager() {
        return this.editActions;
    }

    @Override
    public void setActivator(View2 activator) {
        // Passes the view that should be activated on to the view container.
        this.contentPanel.getViewContainer().setActivator(activator);
    }

    static {
        // Loaded once for all frames; LOCK must also be a single object so every frame's auto-save
        // timer synchronizes on it.
        EXIT_ICON = Dialogs.loadIcon("exit.svg");
        LOCK = new Object();
    }

    /**
     * Work to run on a frame once its project has finished loading; see onProjectLoaded.
     */
    public interface PostOpenTask {
        void run(MainFrame frame);
    }

    private class CloseExitAction extends AbstractAction {
        public CloseExitAction(String name, Icon icon) {
            super(name, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // One class serves both menu entries, told apart by comparing this instance with the
            // two fields. Close closes only this window; exit asks the application to close every
            // frame.
            if (this == MainFrame.this.closeAction) {
                MainFrame.this.closeWindow();
            } else if (this == MainFrame.this.exitAction) {
                Install4JApplication.getInstance().closeAllFrames();
            }

        }
    }

    /**
     * Answers of the dialog shown by confirmSave when the project is inconsistent; toString
     * returns the label text.
     */
    static enum SaveChoice {
        CHECK("Check Errors"),
        SAVE("Save Anyway"),
        CANCEL("Cancel");

        private final String label;

        private SaveChoice(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Answers of the migration warning dialog; only SHOW_BLOG triggers an extra step, opening the
     * blog URL.
     */
    private static enum MigrationChoice {
        SHOW_BLOG("Show migration blog posts"),
        OK("OK");

        private final String label;

        private MigrationChoice(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }
}
