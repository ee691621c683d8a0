/*
 * Wizard step for the launcher's generated VM options file. A radio group picks the VmOptionsMode.
 * The text area holds the file content used in CONTENT mode, and the overwrite mode and Unix file
 * mode apply in every mode except NONE. updateEditorState derives these enabled states; it runs
 * after loading and on every radio event routed through actionPerformed. loadSettings and
 * saveSettings copy values between the controls and the launcher's VmOptionsConfig, and both do
 * nothing when getVmOptions returns null.
 */
package com.install4j.associations;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.HintComponent;
import com.melmedor.undo.PrimitiveValueSource;
import com.melmedor.wizard.StepPanel;
import com.install4j.api.context.OverwriteMode;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.associations.VmOptionsConfig;
import com.install4j.config.associations.VmOptionsMode;
import com.install4j.dialog.DefaultAccessRights;
import com.install4j.dialog.UnixModeEditor;
import com.install4j.editor.variables.VariableChooserButton;
import com.install4j.wizard.concepts.FileOptionsStep;
import com.install4j.designer.tree.OverwriteModeComboBox;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class VmOptionsPanel extends StepPanel {

    private static final String panelId = VmOptionsPanel.class.getName();

    private EnumRadioButtonGroup<VmOptionsMode> sourceModeCombo;
    private JTextArea vmOptionsArea;
    private BaseScrollPane vmOptionsScroll;
    private OverwriteModeComboBox overwriteModeCombo;
    private UnixModeEditor unixFileModeField;

    public VmOptionsPanel(LauncherWizard parent) {
        super(parent, panelId);
        initialize();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The panel is the radio group's action listener. isSourceOf separates the group's buttons
        // from other sources, which go to the superclass.
        if (sourceModeCombo.isSourceOf(source)) {
            updateEditorState();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected String getTitle() {
        return "Generate file for user-editable VM parameters";
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        VmOptionsConfig vmOptions = getVmOptions();
        if (vmOptions != null) {
            sourceModeCombo.select(vmOptions.getMode());
            vmOptionsArea.setText(vmOptions.getContent(false));
            // Binds the combo to the config's getOverwriteMode through a method reference;
            // saveSettings still writes the combo's value back explicitly.
            overwriteModeCombo.bind((PrimitiveValueSource<OverwriteMode>) vmOptions::getOverwriteMode, null);
            unixFileModeField.setText(vmOptions.getUnixFileMode());
            // Deferred to a later event so that it runs after the event-queue work already pending
            // from setting the text.
            SwingUtilities.invokeLater(() -> vmOptionsArea.scrollRectToVisible(BorderUtils.SCROLL_RECT));
            // Recomputes the enabled states directly for the loaded mode.
            updateEditorState();
        }
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        VmOptionsConfig vmOptions = getVmOptions();
        if (vmOptions != null) {
            vmOptions.setMode(sourceModeCombo.getValue());
            // The content is stored trimmed; the Unix file mode is stored as typed.
            vmOptions.setContent(vmOptionsArea.getText().trim());
            vmOptions.setOverwriteMode(overwriteModeCombo.getOverwriteMode());
            vmOptions.setUnixFileMode(unixFileModeField.getText());
        }
    }

    @Override
    public boolean validateInput() {
        // In CONTENT mode the content is checked. In every mode except NONE the file mode must be
        // valid.
        if (sourceModeCombo.isSelected(VmOptionsMode.CONTENT) && !validateField("vmOptionsFile", vmOptionsArea, "Please enter the content of the vmoptions file")) {
            return false;
        } else {
            // Reached only when the content check passed or was not needed. For example, CONTENT
            // with text but an invalid file mode fails here, while NONE always returns true.
            if (!sourceModeCombo.isSelected(VmOptionsMode.NONE) && !unixFileModeField.isInputValid()) {
                // bring this page to the front before reporting the invalid file mode
                if (!isShowing()) {
                    showPage("vmOptionsFile");
                }
                // Lets the editor report its own error; the step then fails.
                unixFileModeField.validateInput();
                return false;
            }
            return true;
        }
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        sourceModeCombo = new EnumRadioButtonGroup<VmOptionsMode>(VmOptionsMode.values());
        vmOptionsArea = new JTextArea();
        // These are client properties read elsewhere: launcher runtime variables are switched on
        // for the area, and installer runtime and i18n variables are switched off.
        vmOptionsArea.putClientProperty("showInstallerRuntimeVariables", Boolean.FALSE);
        vmOptionsArea.putClientProperty("showLauncherRuntimeVariables", Boolean.TRUE);
        vmOptionsArea.putClientProperty("showI18nVariables", Boolean.FALSE);
        vmOptionsScroll = new BaseScrollPane(vmOptionsArea);
        // Needs the parent to be a LauncherWizard to obtain the main frame.
        overwriteModeCombo = new OverwriteModeComboBox(null, ((LauncherWizard) getParentWizard()).getMainFrame());
        unixFileModeField = new UnixModeEditor(DefaultAccessRights.FILE);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        sourceModeCombo.addActionListener(this);
    }

    @Override
    protected JPanel buildContent() {
        // Two columns with the second growing. The row spec puts a paragraph gap after the hint,
        // lets one row grow with the panel height, and puts an unrelated gap before the last two
        // rows.
        JPanel p = new JPanel(new MigLayout("insets 0, wrap", "[][grow]", "[]para[][][][grow][]unrel[][]"));
        p.add(new HintComponent("A VM options file is placed next to the launcher with the same file name and a <tt>.vmoptions</tt> extension. It contains <b>one VM parameter per line</b> for the launcher. If a VM options file is found in the distribution tree, it takes precedence over the generated file.<p>See the <a href=\"install4j.concepts.vmParameters\">help topic on VM parameters</a> for more information.</p>").asComponent(), "spanx, growx");

        sourceModeCombo.addTo(p, "spanx");

        // Shared left indent for the controls that depend on the selected mode, which sets them
        // apart from the radio buttons.
        String s = "gapleft " + GAP_SIZE;
        p.add(vmOptionsScroll, "spanx, grow, " + s);
        p.add(BorderUtils.labeled(new VariableChooserButton(vmOptionsArea, ((LauncherWizard) getWizard()).getMainFrame()), vmOptionsArea), "spanx, alignx right, " + s);

        p.add(BorderUtils.labeled(new JLabel("Overwrite mode:"), overwriteModeCombo), s);
        ComponentUtils.addSizedField(overwriteModeCombo, "growx", p, FileOptionsStep.OVERWRITE_HELP, 500);

        p.add(BorderUtils.labeled(new JLabel("Unix file mode:"), unixFileModeField), s);
        p.add(unixFileModeField, "growx");

        return p;
    }

    private void updateEditorState() {
        vmOptionsArea.setEnabled(sourceModeCombo.isSelected(VmOptionsMode.CONTENT));
        // True in every mode but NONE; the text area also needs CONTENT.
        boolean fileConfigurationEnabled = !sourceModeCombo.isSelected(VmOptionsMode.NONE);
        overwriteModeCombo.setEnabled(fileConfigurationEnabled);
        unixFileModeField.setEnabled(fileConfigurationEnabled);
    }

    private VmOptionsConfig getVmOptions() {
        LauncherConfig launcherConfig = ((LauncherWizard) getParentWizard()).getLauncher();
        if (launcherConfig != null) {
            return launcherConfig.getVmOptions();
        } else {
            return null;
        }
    }
}
