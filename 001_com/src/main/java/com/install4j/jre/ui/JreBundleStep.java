/*
 * Lets the user choose how a JRE is bundled with a media file and moves that choice between the
 * Swing controls and the media file's JreBundleConfig. loadSettings sets the mode and calls
 * refreshSelection, which rebuilds the combo from JreBundleCache and selects the stored bundle
 * name; saveSettings writes the controls back, and isInputValid keeps the user on this step while
 * a required entry is missing. Listeners from bindListeners show, hide or enable the manual-path
 * field, the copy button and the modules editor according to the mode and the combo index. The
 * inner JreBundleTask saves the settings before it lists modules, so the module resolver reads the
 * current edits, and writeSummary renders a given config as an HTML table.
 */
package com.install4j.jre.ui;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.FileChoosers;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.LinkButton;
import com.welneria.internal.gui.ProgressRunner;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.io.ExcludeMatcher;
import com.welneria.internal.html.StringEscaper;
import com.melmedor.config.RootedConfig;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.config.ProjectConfig2;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.platform.ArchitectureHolder;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.jre.JreBundle;
import com.install4j.config.jre.JreBundleCache;
import com.install4j.config.jre.JreBundleConfig;
import com.install4j.config.jre.JreBundleSource;
import com.install4j.config.settings.JreBundlesConfig;
import com.install4j.jdk.JdkSelector;
import com.install4j.jdk.ModuleResolver;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.MediaStep;
import com.install4j.jdk.selection.IncludedModulesButton;
import com.install4j.jdk.selection.JdkChooserPanel;
import com.install4j.jdk.selection.ModuleList;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

/**
 * Wizard step choosing how a JRE is bundled with a media file: generated from a JDK, a pre-created
 * bundle file, or none. In the JRE combo, index 0 is a placeholder, index 1 means a manually
 * entered file name, and higher indexes are JreBundle items.
 */
public class JreBundleStep extends MediaFileEditor {
    /**
     * Identifies this step both to the superclass and to selectStep, which brings the wizard back
     * here when validation fails.
     */
    private static final String CLASS_NAME = JreBundleStep.class.getName();
    /**
     * Names given to the combo and to the manual-path field through setName.
     */
    public static final String COMBO_NAME = "jres";
    public static final String MANUAL_FIELD_NAME = "jreManualTextField";
    public static final String BUNDLED_JRE_TITLE = "Bundled JRE";
    public static final String COPY_BUTTON_TEXT = "Copy Bundle File";

    private EnumRadioButtonGroup<JreBundleSource> modeGroup;
    private JComboBox<Object> jreComboBox;
    private JTextField manualPathField;
    private JButton copyButton;
    /**
     * Bundle name passed to JreBundleCache.getEntries each time refreshSelection rebuilds the
     * combo model.
     */
    private String preselectedJre;
    private LinkButton createBundleButton;
    /**
     * Wrapper around manualPathField built in createManualPanel; the combo listener shows it only
     * while index 1 is selected.
     */
    private JComponent manualPathPanel;
    private JCheckBox pack200Check;
    private JCheckBox overrideJdkCheck;
    private JdkChooserPanel jdkReleaseChooser;
    /**
     * JreBundleTask instance, placed at the bottom of the modules panel.
     */
    private IncludedModulesButton bundleTask;

    /**
     * Edits the additional module names kept in the config's module selection;
     * updateModulesVisibility enables it only in GENERATED mode.
     */
    private ModuleList modulesEditor;

    public JreBundleStep(final MediaFileWizard wizard, final String preselectedJre) {
        super(wizard, CLASS_NAME);
        this.preselectedJre = preselectedJre;
        init();
    }

    /**
     * The checks depend on the mode: PRE_CREATED needs a bundle entry, plus non-blank text for a
     * manual entry, and GENERATED with the override checked needs a non-blank release. Each
     * failure reselects this step, shows a warning, focuses the control at fault and returns
     * false; NONE always passes.
     */
    @Override
    public boolean isInputValid() {
        if (modeGroup.isSelected(JreBundleSource.PRE_CREATED)) {
            // Index 0 is the placeholder and -1 means no selection, so both count as no choice.
            if (jreComboBox.getSelectedIndex() < 1) {
                selectStep(CLASS_NAME);
                Dialogs.showInfoDialog(getDialogParent(), "Please choose a JRE.", null, JOptionPane.WARNING_MESSAGE);
                jreComboBox.requestFocus();
                return false;
            }
            // Because of trim, a manual name made only of spaces counts as empty.
            if (jreComboBox.getSelectedIndex() == 1 && manualPathField.getText().trim().isEmpty()) {
                selectStep(CLASS_NAME);
                Dialogs.showInfoDialog(getDialogParent(), "Please enter the name of a JRE bundle file.", null, JOptionPane.WARNING_MESSAGE);
                manualPathField.requestFocus();
                return false;
            }
        } else {
            // The release is checked only when GENERATED mode is selected and the override box is
            // ticked; otherwise the release field is ignored.
            if (modeGroup.isSelected(JreBundleSource.GENERATED) && overrideJdkCheck.isSelected()) {
                if (jdkReleaseChooser.getReleaseText().trim().isEmpty()) {
                    selectStep(CLASS_NAME);
                    Dialogs.showInfoDialog(getDialogParent(), "Please enter a JDK release.", null, JOptionPane.WARNING_MESSAGE);
                    jdkReleaseChooser.getReleaseField().requestFocus();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onStepEntered() {
        // The combo is rebuilt before the superclass handling, so each entry into the step reads
        // the bundle list from the cache again.
        refreshSelection();
        super.onStepEntered();
    }

    @Override
    public void loadSettings() {
        super.loadSettings();

        final JreBundleConfig settings = getConfig().getJreBundleConfig();

        // The mode is set before refreshSelection, and updateModulesVisibility runs last, so the
        // enabled state of the modules editor matches the loaded mode.
        modeGroup.setSelectedValue(settings.getJreBundleSource());
        refreshSelection();
        pack200Check.setSelected(settings.isUsePack200());
        overrideJdkCheck.setSelected(settings.isOverrideJdkRelease());
        jdkReleaseChooser.bindConfig(settings);
        modulesEditor.setElements(settings.getModuleSelection().getModules());
        updateModulesVisibility();
    }

    @Override
    public void saveSettings() {
        // The bundle name depends on the combo index: above 1 it is the selected JreBundle's name
        // with manual=false; at 1 it is the trimmed field text with manual=true, so "  my.tar.gz "
        // is saved as "my.tar.gz"; at 0 or -1 it is an empty name.
        final JreBundleConfig settings = getConfig().getJreBundleConfig();
        settings.setJreBundleSource(modeGroup.getSelectedValue());
        String bundleName;
        boolean manualBundleName;
        if (jreComboBox.getSelectedIndex() > 1) {
            bundleName = getSelectedJre().getName();
            manualBundleName = false;
        } else if (jreComboBox.getSelectedIndex() == 1) {
            bundleName = manualPathField.getText().trim();
            manualBundleName = true;
        } else {
            bundleName = "";
            manualBundleName = false;
        }
        settings.setIncludedJre(bundleName);
        settings.setManualJreEntry(manualBundleName);
        settings.setUsePack200(pack200Check.isSelected());
        settings.setOverrideJdkRelease(overrideJdkCheck.isSelected());
        // Modules are written by filling the list that the config's module selection returns, not
        // through a setter; the raw List cast lets the editor's elements into it.
        modulesEditor.fillListWithElements((List) settings.getModuleSelection().getModules());
    }

    /**
     * Returns this panel's own release when the override is ticked, otherwise the application-wide
     * JRE bundle settings; JreBundleTask uses it to resolve modules.
     */
    @NotNull
    protected JdkSelector getSelectedJdkSource() {
        return overrideJdkCheck.isSelected() ? jdkReleaseChooser : getDefaultJdkSource();
    }

    /**
     * Reached through the wizard's owning step, its frame and the project's application settings.
     */
    private JreBundlesConfig getDefaultJdkSource() {
        return getWizard().getOwner().getFrame().getProject().getApplicationSettings().getJreBundles();
    }

    /**
     * Valid only when the combo index is above 1: saveSettings checks that first, and the copy
     * button that leads here is visible only then. With assertions enabled, an empty selection
     * fails here.
     */
    @NotNull
    private JreBundle getSelectedJre() {
        final JreBundle selectedJre = (JreBundle) jreComboBox.getSelectedItem();
        assert selectedJre != null;
        return selectedJre;
    }

    @Override
    public String getDisplayName() {
        return BUNDLED_JRE_TITLE;
    }

    @Override
    protected String getDescription() {
        return "Bundle a JRE with your application";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // One radio button per JreBundleSource constant; createPanel places each one.
        modeGroup = new EnumRadioButtonGroup<>(JreBundleSource.values());
        modeGroup.setTitle("");
        jreComboBox = new JComboBox<>();
        jreComboBox.setName(COMBO_NAME);
        manualPathField = new UndoableTextField();
        manualPathField.setName(MANUAL_FIELD_NAME);
        manualPathField.putClientProperty("showInsertFilePath", Boolean.TRUE);
        copyButton = new JButton(COPY_BUTTON_TEXT);
        // The link attaches the frame to the wizard's dialog owner and then rebuilds the combo
        // from the cache.
        createBundleButton = new LinkButton("Create a JRE bundle from an installed JRE or JDK", event -> {
            getFrame().attachWindow(getWizard().getDialogOwner());
            refreshSelection();
        });
        createBundleButton.setSticky(true);

        pack200Check = new JCheckBox("Use Pack200 (Java 8 and lower)");

        overrideJdkCheck = new JCheckBox("Override JDK release");
        final MediaStep mediaStep = getWizard().getOwner();
        // The chooser receives the owning media step together with the frame.
        jdkReleaseChooser = new JdkChooserPanel(mediaStep, getFrame());

        bundleTask = new JreBundleTask();

        // The editor reads the project config on demand, and its configModified property changes
        // go to the wizard, which acts as the listener.
        modulesEditor = new ModuleList(getWizard().getContentComponent(), getFrame(), this::getProjectConfig);
        modulesEditor.addPropertyChangeListener("configModified", getWizard());
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // At index 1 only the manual panel shows, above 1 only the copy button, and at 0 or -1
        // neither.
        jreComboBox.addActionListener(event -> {
            manualPathPanel.setVisible(jreComboBox.getSelectedIndex() == 1);
            copyButton.setVisible(jreComboBox.getSelectedIndex() > 1);
        });
        copyButton.addActionListener(event -> copyBundleFile());

        // The combo, the manual field, the copy button and the create link follow the PRE_CREATED
        // radio button's enabled binding.
        final JRadioButton preCreatedButton = modeGroup.getButton(JreBundleSource.PRE_CREATED);
        BorderUtils.bindEnabled(jreComboBox, preCreatedButton);
        BorderUtils.bindEnabled(manualPathField, preCreatedButton);
        BorderUtils.bindEnabled(copyButton, preCreatedButton);
        BorderUtils.bindEnabled(createBundleButton, preCreatedButton);

        // The release field follows the override check box.
        BorderUtils.bindEnabled(jdkReleaseChooser.getReleaseField(), overrideJdkCheck);

        modeGroup.addActionListener((ActionListener) event -> updateModulesVisibility());
        // Called once here so the initial enabled state matches the current mode before any mode
        // change fires.
        updateModulesVisibility();
    }

    /**
     * Turns the modules editor and its children on only for GENERATED; called from loadSettings
     * and on every mode change.
     */
    private void updateModulesVisibility() {
        final boolean enabled = modeGroup.isSelected(JreBundleSource.GENERATED);
        BorderUtils.setEnabledRecursively(modulesEditor, enabled);
    }

    @Override
    protected JPanel createPanel() {
        // Single growing column: the GENERATED radio button with the modules panel indented below
        // it, the PRE_CREATED radio button with the create link on its row and the combo row
        // indented below, then NONE.
        final JPanel mainPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        mainPanel.add(new HintComponent(getIntroText()).getComponent(), "growx, wrap para");
        modeGroup.addButton(mainPanel, JreBundleSource.GENERATED, "split 2");
        mainPanel.add(createModulesPanel(), "grow, pushy, gapleft " + INDENT);
        // "newline unrel" starts a new row after an unrelated gap, so the PRE_CREATED group is set
        // apart from the modules panel.
        modeGroup.addButton(mainPanel, JreBundleSource.PRE_CREATED, "split, newline unrel");
        mainPanel.add(createBundleButton, "gapleft unrel, wrap");
        mainPanel.add(createManualPanel(), "growx, gapleft " + INDENT);
        modeGroup.addButton(mainPanel, JreBundleSource.NONE, "newline unrel");
        return mainPanel;
    }

    @Localizable
    protected String getIntroText() {
        // The folder sentence is appended from getFolderText, so a subclass can change that part
        // alone.
        return "You can <a href=\"install4j.concepts.jreBundles\">bundle a JRE</a> with your application. " + getFolderText();
    }

    @Localizable
    protected String getFolderText() {
        return "The extracted JRE will be placed in the <tt>jre</tt> folder below your installation root directory. All launchers in this media " +
                "file will use this JRE as their first choice.";
    }

    /**
     * The combo, the manual field and the copy button share one row; the hmax limit at the combo's
     * preferred height keeps all three the same height.
     */
    private JPanel createManualPanel() {
        final JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]"));
        // hidemode 3 makes the hidden field and the hidden button take no space, so the combo
        // keeps the row until the combo listener shows one of them.
        manualPathPanel = createComponent(manualPathField);
        panel.add(jreComboBox, "split, growx, width 200");
        ComponentUtils.addWithHelp(manualPathPanel, "growx, hidemode 3, width 200, hmax " +
                        jreComboBox.getPreferredSize().height + "|hidemode 3",
                panel,
                "If you enter a relative file name, it will first be checked whether that file exists relative to the install4j project file. If not, it " +
                        "will be searched in <tt>" + Install4JApplication.getInstance().getJresDir().getAbsolutePath() + "</tt>.<p>" + ProjectConfig2.BUNDLE_FILE_HELP +
                        "</p><p>The existence of this bundle file will only be checked at compile time, not by the wizard.</p>");
        panel.add(copyButton, "hidemode 3, hmax " + jreComboBox.getPreferredSize().height);
        // Both start hidden; only the combo's action listener makes them visible.
        manualPathPanel.setVisible(false);
        copyButton.setVisible(false);
        return panel;
    }

    private JPanel createModulesPanel() {
        final JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        // Each control below is bound to the enabled state of the editor's display component, so
        // disabling the editor in updateModulesVisibility also disables the override check, the
        // label, Pack200 and the task button.
        final JComponent modulesTarget = modulesEditor.getDisplayComponent();
        addJdkOverrideControls(panel, modulesTarget);
        panel.add(BorderUtils.bindEnabled(new JLabel("Additional modules:"), modulesTarget));
        panel.add(modulesEditor, "grow, pushy");
        // The Pack200 check box is added only when the hook allows it; the base class returns
        // true.
        if (isPack200Supported()) {
            ComponentUtils.addWithHelp(BorderUtils.bindEnabled(pack200Check, modulesTarget),
                    "split",
                    panel,
                    "Pack200 is an effective compression method for JAR files that can be used on JRE bundles up to Java 8, because the JRE ships with a " +
                            "native executable for unpacking these files.<p>This compression incurs a one-time overhead that is usually acceptable for " +
                            "installers but may be undesirable for archives where the JAR files are unpacked when a launcher is executed for the first time.</p>");
        }
        panel.add(BorderUtils.bindEnabled(bundleTask, modulesTarget), "gapleft push, wrap");
        return panel;
    }

    /**
     * Protected hook that adds the override check and the release chooser on one row; the chooser
     * is enabled only while the check is selected.
     */
    protected void addJdkOverrideControls(JPanel panel, final JComponent modulesTarget) {
        panel.add(BorderUtils.bindEnabled(overrideJdkCheck, modulesTarget), "split");
        panel.add(BorderUtils.bindEnabledToSelection(jdkReleaseChooser, overrideJdkCheck), "growx, wrap");
    }

    /**
     * Hook read both by createModulesPanel and by writeSummary, so the check box and its summary
     * row appear or disappear together.
     */
    protected boolean isPack200Supported() {
        return true;
    }

    private void refreshSelection() {
        final MediaInstallerConfig config = getConfig();
        // The architecture id is passed to the cache only when the media file is an
        // ArchitectureHolder; otherwise null is passed.
        final String jdkName = config instanceof ArchitectureHolder ? ((ArchitectureHolder)config).getArchitecture().getId() : null;

        final Object[] jreEntries = JreBundleCache.getInstance().getEntries(preselectedJre, jdkName, getExtraJreProvider());
        // A DefaultComboBoxModel built from a non-empty array starts with the first item selected,
        // which is the placeholder.
        jreComboBox.setModel(new DefaultComboBoxModel<>(jreEntries));
        final JreBundleConfig settings = config.getJreBundleConfig();
        final String selectedName = settings.getIncludedJreName(false).trim();
        // For a stored bundle, the combo selects the first entry whose name equals the stored
        // name; if none matches, the placeholder stays selected and the method returns without
        // changing the field.
        if (!settings.isManualJreEntry()) {
            // index 0 is the placeholder and index 1 the manual entry, bundle entries follow
            for (int i = 2; i < jreEntries.length; i++) {
                final JreBundle entry = (JreBundle) jreEntries[i];
                if (selectedName.equals(entry.getName())) {
                    jreComboBox.setSelectedItem(entry);
                    return;
                }
            }
        } else {
            // The text is set first, and then index 1 is selected, which fires the combo listener
            // that shows the manual panel.
            manualPathField.setText(selectedName);
            jreComboBox.setSelectedIndex(1);
        }
    }

    /**
     * Hook returning no extra filter; its result goes to JreBundleCache.getEntries in
     * refreshSelection.
     */
    protected JreBundleCache.BundleFilter getExtraJreProvider() {
        return null;
    }

    /**
     * Builds rows from the given config: the mode row always, the escaped bundle name for
     * PRE_CREATED, and for GENERATED the override release when set, subclass rows, the modules
     * when there are any and Pack200 when supported; NONE adds nothing more.
     */
    @Override
    public void writeSummary(PrintWriter out, MediaInstallerConfig config) {
        final List<String[]> entries = new ArrayList<>();
        final JreBundleConfig settings = config.getJreBundleConfig();
        final String jreDescription = getJreDescription(settings);
        entries.add(new String[]{getDisplayName(), jreDescription});
        final JreBundleSource mode = settings.getJreBundleSource();
        if (mode == JreBundleSource.PRE_CREATED) {
            entries.add(new String[]{"JRE bundle name", StringEscaper.escapeHtml(settings.getIncludedJreName(false))});
        } else {
            if (mode == JreBundleSource.GENERATED) {
                if (settings.isOverrideJdkRelease()) {
                    // Shows the provider id and the release, separated by a space.
                    entries.add(new String[]{"Override JDK release", settings.getProviderId() + " " + settings.getRelease(false)});
                }
                addSummaryEntries(entries);
                if (!settings.getModuleSelection().getModules().isEmpty()) {
                    entries.add(new String[]{"Additional modules", settings.getSelectedModulesSummary()});
                }
                if (isPack200Supported()) {
                    entries.add(new String[]{"Use Pack200 for Java 8 and lower", HtmlReport.checkBoxHtml(settings.isUsePack200())});
                }
            }
        }
        HtmlReport.writeTable(out, entries);
    }

    /**
     * Empty hook that subclasses can use to insert rows for GENERATED mode, placed between the
     * override row and the modules row.
     */
    protected void addSummaryEntries(List<String[]> entries) {
    }

    protected String getJreDescription(JreBundleConfig settings) {
        // Shows the mode name when a JRE is bundled, otherwise an unchecked box.
        return settings.isBundled() ? settings.getJreBundleSource().toString() : HtmlReport.checkBoxHtml(false);
    }


    /**
     * Confirms, asks for a target directory (null means cancelled), remembers it, confirms any
     * overwrite and copies with a progress dialog. After a successful copy the combo switches to
     * manual entry with the copied path, so saving points the config at the copy.
     */
    private void copyBundleFile() {
        final File bundleFile = JreBundleCache.getInstance().findBundleFile(getSelectedJre().getName());
        if (!Dialogs.showEnumDialog(getDialogParent(), "Copy JRE bundle", "The selected JRE bundle file is located in the default storage directory for JRE bundles:\n\n" +
                    bundleFile.getParent() + "\n\n" +
                    "You can copy this bundle file to another directory, for example to place it under\n" +
                    "source code control.\n\n" +
                    "Do you wish to proceed?", Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE).isYes()) {
            return;
        }
        // The chooser starts in the frame's last directory, and the chosen directory becomes the
        // new last directory.
        final File targetDir = FileChoosers.chooseDirectory(getDialogParent(), getFrame().getLastDirectory(), "Choose Target Directory");
        if (targetDir == null) {
            return;
        }
        getFrame().setLastDirectory(targetDir);
        final File targetFile = new File(targetDir, bundleFile.getName());
        if (targetFile.exists()) {
            if (!Dialogs.showEnumDialog(getDialogParent(), "Confirm overwrite", "The target file\n\n" +
                        targetFile.getPath() + "\n\n" +
                        "exists. Do you wish to overwrite this file?", Answer.NO, Answer.NO, JOptionPane.QUESTION_MESSAGE).isYes()) {
                return;
            }
        }

        try {
            final Boolean result = ProgressRunner.runWithProgress(() -> {
                try {
                    // A failed copy returns false from the task, and that leads to the warning
                    // below.
                    ExcludeMatcher.copyFile(bundleFile, targetFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }, "Copying Bundle File ...", getDialogParent());
            if (!result) {
                Dialogs.showInfoDialog(getDialogParent(), "The bundle file could not be copied to\n\n" + targetFile.getPath(), null, JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (Exception e) {
            return;
        }
        // Index 1 is selected before the text is set, so the listener reveals the field that then
        // receives the copied file's full path.
        jreComboBox.setSelectedIndex(1);
        manualPathField.setText(targetFile.getPath());
    }

    private MediaInstallerConfig getConfig() {
        // The wizard's media file; JreBundleTask reads the bundle config and the included
        // components through it.
        return getWizard().getMediaFile();
    }

    /**
     * Adapts IncludedModulesButton to this step by supplying the frame, the JDK source, the rooted
     * configs and the launcher components it needs.
     */
    private class JreBundleTask extends IncludedModulesButton {

        @Override
        protected void showModules() {
            // The settings are saved first because getConfigComponents reads the stored config,
            // not the controls.
            JreBundleStep.this.saveSettings();
            super.showModules();
        }

        @Override
        @NotNull
        protected MainFrame getProject() {
            return JreBundleStep.this.getFrame();
        }

        @Override
        @NotNull
        protected JdkSelector getJdkRelease() {
            // Follows the override check box, as getSelectedJdkSource does.
            return JreBundleStep.this.getSelectedJdkSource();
        }

        @Override
        @NotNull
        protected List<RootedConfig> getConfigComponents() {
            return ModuleResolver.getRootedConfigs(JreBundleStep.this.getConfig().getJreBundleConfig(), JreBundleStep.this.getProjectConfig());
        }

        @NotNull
        @Override
        protected List<LauncherConfig> getIncludedComponents() {
            // If reading the components fails, the trace is printed and an empty list is returned.
            try {
                return JreBundleStep.this.getConfig().getIncludedComponents();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return Collections.emptyList();
        }
    }
}
