/*
 * A wizard page for project-wide file settings, which per-entry installation options can override.
 * setupScroll creates one undoable editor per setting, and applyStyle lays them out in four titled
 * group panels. onEnabledChanged binds each editor to a getter and setter pair on the current
 * project's FileSettings, so setupScroll must run before both. allBindingsValid checks the default
 * file and directory modes before the superclass checks run. The boolean keep-modification-times
 * setting appears as a two-value enum in a radio group.
 */
package com.install4j.wizard.concepts;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.MigUtils;
import com.welneria.internal.annotations.Localizable;
import com.melmedor.undo.TextGetter;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.UndoableComboBox;
import com.melmedor.undo.UndoableEnumRadioGroup;
import com.melmedor.undo.UndoableTextField;
import com.install4j.config.FileSettings;
import com.install4j.config.settings.MissingFilesPolicy;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.designer.tree.OverwriteModeComboBox;
import com.install4j.designer.tree.UninstallModeComboBox;
import com.install4j.dialog.DefaultAccessRights;
import com.install4j.dialog.ValidatedStringEditor;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class FileOptionsStep extends AutoInitPage {

    public static final String TITLE = "File Options";
    /**
     * HTML help built from an intro sentence and a list made by BorderUtils.createList. It is
     * shown next to both the default and the launcher overwrite combos.
     */
    @Localizable
    public static final String OVERWRITE_HELP = "This setting determines what the installer will do if the file is already present. It does not apply for archives (including RPM archives). The overwrite policy can be one of: " +
            BorderUtils.createList(
            "<b>Always ask, except for update:</b> If the file is already present, the installer asks the user whether to overwrite it, regardless of the file modification dates. However, files that have been previously installed by install4j will be overwritten.",
            "<b>Always ask:</b> If the file is already present, the installer asks the user whether to overwrite it, regardless of the file modification dates and whether install4j has previously installed this file.",
            "<b>If newer, otherwise ask:</b> If the file is already present, the installer silently overwrites the file if the installed file is newer, otherwise it asks the user.",
            "<b>If newer:</b> If the file is already present, the installer silently overwrites the file if the installed file is newer, otherwise it does not install it.",
            "<b>Always:</b> The installer silently overwrites the file in all cases.",
            "<b>Never:</b> The installer does not install the file.");

    /**
     * Unlike OVERWRITE_HELP, a warning paragraph is appended after the list; only the uninstall
     * combo shows this text.
     */
    @Localizable
    public static final String UNINSTALL_HELP = "This setting determines how the uninstaller decides whether an installed " +
            "file should be uninstalled or not. The uninstallation policy can be one of: " +
            BorderUtils.createList(
            "<b>If created:</b> If the file or directory was created by the installer, it will be deleted.",
            "<b>Always:</b> The file or directory will always be deleted regardless of whether it was created by the installer.",
            "<b>Never:</b> The file or directory will not be deleted by the uninstaller.",
            "<b>If created, but not for update:</b> If the file or directory was created by the installer, it will be deleted. However, if the uninstaller is running as part of the update (invoked by an \"Uninstall previous installation\" action), the file or directory will not be deleted. ",
            "<b>Always, but not for update:</b> The file or directory will always be deleted regardless of whether it was created by the installer. However, if the uninstaller is running as part of the update (invoked by an \"Uninstall previous installation\" action), the file or directory will not be deleted. ") +
            "<p><b>Note:</b> Be careful when choosing one of the options with \"Always\", because " +
            "deleting files that were not created by the installer can have severe unintended consequences.</p>";

    /**
     * All editor fields are null until setupScroll assigns them. onEnabledChanged,
     * allBindingsValid and the panel builders dereference them.
     */
    private UndoableTextField excludeSuffixesField;
    private OverwriteModeComboBox overwriteModeCombo;
    private UninstallModeComboBox uninstallModeCombo;
    private OverwriteModeComboBox launcherOverwriteCombo;
    private ValidatedStringEditor fileModeChooser;
    private ValidatedStringEditor dirModeChooser;
    private UndoableCheckBox preserveSymlinksCheckbox;
    private UndoableCheckBox preserveModeCheckbox;
    private UndoableComboBox<MissingFilesPolicy> missingFilesCombo;

    /**
     * Holds an enum rather than a boolean; onEnabledChanged converts between the two.
     */
    private UndoableEnumRadioGroup<FileTimeMode> modTimeCombo;
    /**
     * Names passed to setName in setupScroll so the components can be found by name; modTimeCombo
     * is given none.
     */
    public static final String EXCLUDE_SUFFIXES_FIELD_NAME = "globalExcludeSuffixesTextField";
    public static final String OVERWRITE_MODE_NAME = "overwriteModeDropDown";
    public static final String UNINSTALL_MODE_NAME = "uninstallModeDropDown";
    public static final String LAUNCHER_OVERWRITE_MODE_NAME = "launcherOverwriteMode";
    public static final String FILE_MODE_PANEL_NAME = "fileModePanel";
    public static final String DIR_MODE_PANEL_NAME = "dirModePanel";
    public static final String PRESERVE_MODE_NAME = "preserveModeCheckbox";
    public static final String PRESERVE_SYMLINKS_NAME = "preserveSymlinksCheckbox";
    public static final String MISSING_FILES_NAME = "missingFilesDropDown";

    public FileOptionsStep(MainFrame mainFrame, boolean inline) {
        super(mainFrame, inline);
    }

    @Override
    public String getConceptId() {
        // The same string as DistributionTreeStep.FILES_KEY, written out here as a literal.
        return "install4j.concepts.files";
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getDescription() {
        return "In this step, you can define options that apply to all files in the distribution tree. All settings can be overridden in \"Installation options\" step of the file wizard.";
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        // Looked up on every call, for enabling and disabling alike, so the editors are bound to
        // whichever project the frame holds at that moment.
        FileSettings fileSettings = getFrame().getProject2().getFileSettings();
        // The cast gives the getter reference the explicit target type TextGetter<String> when it
        // is passed to bind.
        excludeSuffixesField.bind((TextGetter<String>) fileSettings::getGlobalExcludeSuffixes, fileSettings::setGlobalExcludeSuffixes);
        overwriteModeCombo.bind(fileSettings::getOverwriteMode, fileSettings::setOverwriteMode);
        uninstallModeCombo.bind(fileSettings::getUninstallMode, fileSettings::setUninstallMode);
        launcherOverwriteCombo.bind(fileSettings::getLauncherOverwriteMode, fileSettings::setLauncherOverwriteMode);
        fileModeChooser.bind(fileSettings::getDefaultFileMode, fileSettings::setDefaultFileMode);
        dirModeChooser.bind(fileSettings::getDefaultDirMode, fileSettings::setDefaultDirMode);
        // Maps the boolean to the enum and back: true reads as KEEP and false as TIMESTAMP.
        // Choosing TIMESTAMP writes false, since only KEEP compares equal.
        modTimeCombo.bind(() -> fileSettings.isKeepModificationTimes() ? FileTimeMode.KEEP : FileTimeMode.TIMESTAMP,
                v -> fileSettings.setKeepModificationTimes(v == FileTimeMode.KEEP));
        preserveSymlinksCheckbox.bind(fileSettings::isPreserveSymlinks, fileSettings::setPreserveSymlinks);
        preserveModeCheckbox.bind(fileSettings::isPreserveMode, fileSettings::setPreserveMode);
        missingFilesCombo.bind(fileSettings::getMissingFilesStrategy, fileSettings::setMissingFilesStrategy);
    }

    @Override
    public boolean allBindingsValid() {
        FileSettings fileSettings = getFrame().getProject2().getFileSettings();
        if (!isValidUnixMode(fileSettings.getDefaultFileMode())) {
            // lateInit is called before the chooser's laid-out components are passed to showError.
            lateInit();
            showError(fileModeChooser.getValidationError(), fileModeChooser.layoutComponents());
            return false;
        } else if (!isValidUnixMode(fileSettings.getDefaultDirMode())) {
            lateInit();
            showError(dirModeChooser.getValidationError(), dirModeChooser.layoutComponents());
            return false;
        }
        return super.allBindingsValid();
    }

    /**
     * Only the trimmed length is checked, not the characters. "644" and " 755 " pass with length
     * 3, while "0755" fails with length 4.
     */
    private boolean isValidUnixMode(String unixMode) {
        return unixMode.trim().length() == 3;
    }

    @Override
    protected boolean isScrollable() {
        return false;
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();
        MainFrame mainFrame = getFrame();
        excludeSuffixesField = new UndoableTextField(this, mainFrame);
        excludeSuffixesField.setName(EXCLUDE_SUFFIXES_FIELD_NAME);
        overwriteModeCombo = new OverwriteModeComboBox(this, mainFrame);
        overwriteModeCombo.setName(OVERWRITE_MODE_NAME);
        uninstallModeCombo = new UninstallModeComboBox(this, mainFrame);
        uninstallModeCombo.setName(UNINSTALL_MODE_NAME);
        launcherOverwriteCombo = new OverwriteModeComboBox(this, mainFrame);
        launcherOverwriteCombo.setName(LAUNCHER_OVERWRITE_MODE_NAME);
        // The DefaultAccessRights argument is the only difference between the file and directory
        // choosers.
        fileModeChooser = new ValidatedStringEditor(DefaultAccessRights.FILE, this, mainFrame);
        fileModeChooser.setName(FILE_MODE_PANEL_NAME);
        dirModeChooser = new ValidatedStringEditor(DefaultAccessRights.DIRECTORY, this, mainFrame);
        dirModeChooser.setName(DIR_MODE_PANEL_NAME);
        preserveModeCheckbox = new UndoableCheckBox("Use unix mode of the source files instead when built on Linux/macOS", this, mainFrame);
        preserveModeCheckbox.setName(PRESERVE_MODE_NAME);
        // Built from FileTimeMode.values(), so the group offers both constants, KEEP first.
        modTimeCombo = new UndoableEnumRadioGroup<>(FileTimeMode.values(), this, mainFrame);
        preserveSymlinksCheckbox = new UndoableCheckBox("Preserve symbolic links within the distribution tree", this, mainFrame);
        preserveSymlinksCheckbox.setName(PRESERVE_SYMLINKS_NAME);
        // Offers every MissingFilesPolicy constant in declaration order.
        missingFilesCombo = new UndoableComboBox<>(MissingFilesPolicy.values(), this, mainFrame);
        missingFilesCombo.setName(MISSING_FILES_NAME);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // setupLayout runs before the four group panels are added, in this order.
        setupLayout();

        add(createGlobalExcludesPanel());
        add(createInstallationOptionsPanel());
        add(createFileAttributesPanel());
        add(createBuildOptionsPanel());
    }

    private JPanel createGlobalExcludesPanel() {
        JPanel globalExcludesPanel = createGroupPanel("Global Excludes");
        // A label column and a growing column for the field.
        globalExcludesPanel.setLayout(new MigLayout("insets 0", "[][grow]"));

        globalExcludesPanel.add(new JLabel(UndoSupport.subjectLabel("Global exclude pattern", excludeSuffixesField)));
        // The exclude field goes in through createVariableButton and grows horizontally, with help
        // that shows an example pattern.
        MigUtils.addWithHelp(createVariableButton(excludeSuffixesField), "growx",
                globalExcludesPanel, "Specify a comma separated list of wildcard entries for excluded file and directory names." +
                "<p>For example, if you want to exclude files from the selected directory " +
                "that end in <tt>.txt</tt> and <tt>.java</tt>, as well as <tt>.svn</tt> directories, enter " +
                "<tt>*.txt,*.java,.svn</tt> in the text field.</p>");
        return globalExcludesPanel;
    }

    private JPanel createInstallationOptionsPanel() {
        JPanel installationOptionsPanel = createGroupPanel("Installation Options");
        // Two columns with wrap, so each label and its editor share a row. The row spec adds
        // paragraph gaps after the second and the fourth rows.
        installationOptionsPanel.setLayout(new MigLayout("insets 0, wrap", "[][]", "[][]para[][]para[]"));

        installationOptionsPanel.add(new JLabel(UndoSupport.subjectLabel("Default overwrite policy", overwriteModeCombo)));
        installationOptionsPanel.add(overwriteModeCombo, "sgx combo");
        MigUtils.addWithHelpWidth(overwriteModeCombo, "sgx combo", installationOptionsPanel, OVERWRITE_HELP, 500);

        installationOptionsPanel.add(new JLabel(UndoSupport.subjectLabel("Default uninstall policy", uninstallModeCombo)));
        // The sgx combo size group gives this combo the same width as the overwrite combos; the
        // help width is 500.
        MigUtils.addWithHelpWidth(uninstallModeCombo, "sgx combo", installationOptionsPanel, UNINSTALL_HELP, 500);

        // The label subject is the chooser's layoutComponents() result, the same component
        // showError receives in allBindingsValid. The chooser itself is added as the editor.
        installationOptionsPanel.add(new JLabel(UndoSupport.subjectLabel("Default Unix file mode", fileModeChooser.layoutComponents())));
        installationOptionsPanel.add(fileModeChooser);

        installationOptionsPanel.add(new JLabel(UndoSupport.subjectLabel("Default Unix directory mode", dirModeChooser.layoutComponents())));
        installationOptionsPanel.add(dirModeChooser);

        // The checkbox spans the columns. Its help notes that the source mode applies only where
        // an entry's own options do not override it.
        MigUtils.addWithHelp(preserveModeCheckbox, "spanx|",
                installationOptionsPanel, "On Linux, Unix and macOS, " +
                        "the unix mode of the source files can be used if it is not overridden in the \"Installation options\" " +
                        "step of the entry.");

        installationOptionsPanel.add(new JLabel(UndoSupport.subjectLabel("Launcher overwrite policy", launcherOverwriteCombo)));
        // Shares OVERWRITE_HELP with the default overwrite combo.
        MigUtils.addWithHelpWidth(launcherOverwriteCombo, "sgx combo", installationOptionsPanel, OVERWRITE_HELP, 500);

        return installationOptionsPanel;
    }

    private JPanel createFileAttributesPanel() {
        JPanel fileAttributesPanel = createGroupPanel("File Attributes");
        fileAttributesPanel.setLayout(new MigLayout("insets 0, wrap", "[][]"));

        // The radio buttons follow this label through addToPanel.
        fileAttributesPanel.add(new JLabel("File modification times of installed files:"));
        modTimeCombo.addToPanel(fileAttributesPanel, "", "skip");

        // The help covers both outcomes: links are kept as links, or their targets are added as
        // regular files.
        MigUtils.addWithHelp(preserveSymlinksCheckbox, "spanx|",
                fileAttributesPanel, "On Linux, Unix and macOS, " +
                "symbolic links into the distribution tree can be preserved. If selected, " +
                "archives will contain these symbolic links and installers will create them." +
                "<p>Otherwise, the target files or directories of symbolic links will be added as regular files.</p>");
        return fileAttributesPanel;
    }

    private JPanel createBuildOptionsPanel() {
        JPanel buildOptionsPanel = createGroupPanel("Build Options");
        // Two columns with wrap, for a single label and combo row.
        buildOptionsPanel.setLayout(new MigLayout("insets 0, wrap", "[][]", "[]"));

        buildOptionsPanel.add(new JLabel(UndoSupport.subjectLabel("What to do when files are missing at build time", missingFilesCombo)));
        // The help text concatenates MissingFilesPolicy.IGNORE and ERROR, so it shows their
        // toString text and follows any change to it.
        MigUtils.addWithHelpUnconstrained(missingFilesCombo, buildOptionsPanel, "Choose \"" + MissingFilesPolicy.IGNORE + "\" if you intentionally add " +
                "files or directories to your distribution tree that are not present for all builds. If the \"Enable extra verbose output\" " +
                "option is selected on the \"Build\" step, a warning is still printed for missing files in that case.<p>If missing files are not acceptable in your project, choose \"" + MissingFilesPolicy.ERROR + "\".</p>");
        return buildOptionsPanel;
    }

    /**
     * A two-value view of the keepModificationTimes flag in FileSettings, used only by
     * modTimeCombo. toString returns the label text instead of the constant name.
     */
    public enum FileTimeMode {
        KEEP("Keep original file modification times"),
        TIMESTAMP("Use build timestamp");

        private final String label;

        FileTimeMode(String s) {
            label = s;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
