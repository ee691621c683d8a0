/*
 * Wizard step that edits how a launcher handles downloaded update installers at startup: whether
 * they run, with which ExecutionMode, and the message of the progress dialog. loadSettings copies
 * these values from the LauncherConfig into a check box, an option combo and a text field, and
 * saveSettings writes them back. validateInput asks for the message only in one mode.
 * updateMessageFieldState is the single place that derives whether the message field is enabled;
 * onRefresh, loadSettings and both listeners call it, so the field follows every change to type,
 * check box or mode.
 */
package com.install4j.associations;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.OptionComboBox;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.config.ExecutableType;
import com.melmedor.wizard.StepPanel;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.gui.concepts.launchers.LauncherWizard;
import com.install4j.runtime.beans.applications.ExecutionMode;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class AutoUpdateIntegrationPanel extends StepPanel {

    private static final String panelId = AutoUpdateIntegrationPanel.class.getName();

    private JCheckBox runOnStartupCheckBox;
    private OptionComboBox<ExecutionMode> executionModeCombo;
    private JTextField progressMessageField;

    public AutoUpdateIntegrationPanel(LauncherWizard parent) {
        super(parent, panelId);
        initialize();
    }

    public LauncherWizard getContext() {
        return (LauncherWizard) getParentWizard();
    }

    @Override
    protected String getTitle() {
        return "Auto-update integration";
    }

    @Override
    public void onRefresh() {
        // only GUI launchers can run downloaded updates at startup
        final boolean isGUI = getConfig().getExecutableSettings().getExecutableType() == ExecutableType.GUI;
        // This is set before updateMessageFieldState because that method reads this enabled flag.
        // For any type other than GUI, both the box and the message field end up disabled, even if
        // the stored flag is selected.
        runOnStartupCheckBox.setEnabled(isGUI);
        updateMessageFieldState();
        super.onRefresh();
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        LauncherConfig launcherConfig = getLauncherConfig();
        // With no launcher in the wizard, the controls keep their current values.
        if (launcherConfig == null) {
            return;
        }
        runOnStartupCheckBox.setSelected(launcherConfig.isCheckUpdater());
        executionModeCombo.setValue(launcherConfig.getUpdateExecutionMode());
        progressMessageField.setText(launcherConfig.getUnattendedUpdateTitle(false));
        // setSelected on a JCheckBox fires no ActionEvent, so the message field state is refreshed
        // explicitly after loading.
        updateMessageFieldState();
    }

    private LauncherConfig getLauncherConfig() {
        return getContext().getLauncher();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        LauncherConfig launcherConfig = getLauncherConfig();
        launcherConfig.setCheckUpdater(runOnStartupCheckBox.isSelected());
        launcherConfig.setUpdateExecutionMode(executionModeCombo.getValue());
        // The message is stored trimmed, so an entry of only blanks is saved as empty.
        launcherConfig.setUnattendedUpdateTitle(progressMessageField.getText().trim());
    }

    @Override
    public boolean validateInput() {
        // The message is required whenever this mode is chosen, whatever the check box state;
        // every other mode passes.
        if (executionModeCombo.getValue() == ExecutionMode.UNATTENDED_WITH_PROGRESS) {
            return validateField("autoUpdateIntegration", progressMessageField, "Please enter the progress dialog message");
        }
        return true;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        runOnStartupCheckBox = new JCheckBox("Execute downloaded update installers at startup (GUI launchers only)");
        executionModeCombo = new OptionComboBox<ExecutionMode>(ExecutionMode.values());
        progressMessageField = new UndoableTextField();
        progressMessageField.putClientProperty("showI18nVariables", Boolean.TRUE);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        executionModeCombo.addSelectionHandler(e -> {
            updateMessageFieldState();
        });
        runOnStartupCheckBox.addActionListener(e -> updateMessageFieldState());
    }

    @Override
    protected JPanel buildContent() {
        // The layout has two columns and the second one grows. wrap starts a new row after every
        // two cells, and hidemode 3 lets hidden components take no space.
        JPanel p = new JPanel(new MigLayout("insets 0, hidemode 3, wrap", "[][grow]"));
        p.add(new HintComponent("A background update downloader application can be configured on the <b>Installer->Screens &amp; Actions</b> step.<p>When an update installer was downloaded, it can be executed programatically through the install4j API by calling <tt>UpdateChecker.executeScheduledUpdate</tt>.</p>" +
                "<p>GUI launchers can process such pending updates automatically at startup.</p>"), "spanx, growx, wrap para");

        p.add(runOnStartupCheckBox, "spanx");
        p.add(BorderUtils.labeled(new JLabel("Execution mode for the installer:"), runOnStartupCheckBox), "gapleft" + ButtonSizes.GAP);
        p.add(BorderUtils.labeled(executionModeCombo, runOnStartupCheckBox));
        p.add(BorderUtils.labeled(new JLabel("Message for progress dialog:"), progressMessageField), "gapleft" + ButtonSizes.GAP);
        p.add(getWizard().wrapWithHint(progressMessageField), "growx");
        return p;
    }

    /**
     * The field is enabled only when all three conditions hold: the box is enabled (GUI launcher),
     * it is selected, and the mode is UNATTENDED_WITH_PROGRESS. For example, a GUI launcher with
     * the box selected but another mode gives a disabled field.
     */
    private void updateMessageFieldState() {
        progressMessageField.setEnabled(runOnStartupCheckBox.isEnabled() && runOnStartupCheckBox.isSelected() &&
                executionModeCombo.getValue() == ExecutionMode.UNATTENDED_WITH_PROGRESS);
    }
}
