/*
 * Wizard step that lets a launcher override the project's minimum and maximum Java version. Each
 * bound is a check box plus an expandable text field, laid out as one row by addOverrideRow.
 * loadSettings and saveSettings copy both pairs between the controls and the LauncherConfig and do
 * nothing when the wizard has no launcher. validateInput checks a field only when its check box is
 * selected.
 */
package com.install4j.associations;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.HintComponent;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;
import com.melmedor.ui.variables.ExpandableTextField;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class JavaVersionOverridePanel extends StepPanel {

    private static final String panelId = JavaVersionOverridePanel.class.getName();

    private JCheckBox minOverrideCheckBox;
    private ExpandableTextField minVersionField;

    private JCheckBox maxOverrideCheckBox;
    private ExpandableTextField maxVersionField;

    /**
     * Accepts any WizardFrame, but getLauncherConfig casts the parent to LauncherWizard, so the
     * parent must have that type at runtime.
     */
    public JavaVersionOverridePanel(WizardFrame parent) {
        super(parent, panelId);
        initialize();
    }

    @Override
    protected String getTitle() {
        return "Override project settings for Java version";
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        LauncherConfig launcherConfig = getLauncherConfig();
        if (launcherConfig != null) {
            minOverrideCheckBox.setSelected(launcherConfig.isUseJavaMinVersionOverride());
            minVersionField.setText(launcherConfig.getJavaMinVersionOverride(false));
            maxOverrideCheckBox.setSelected(launcherConfig.isUseJavaMaxVersionOverride());
            maxVersionField.setText(launcherConfig.getJavaMaxVersionOverride(false));
        }
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        LauncherConfig launcherConfig = getLauncherConfig();
        if (launcherConfig != null) {
            launcherConfig.setUseJavaMinVersionOverride(minOverrideCheckBox.isSelected());
            // The text is saved, trimmed, even when its check box is off, so a version survives
            // turning the override off and on again.
            launcherConfig.setJavaMinVersionOverride(minVersionField.getText().trim());
            launcherConfig.setUseJavaMaxVersionOverride(maxOverrideCheckBox.isSelected());
            launcherConfig.setJavaMaxVersionOverride(maxVersionField.getText().trim());
        }
    }

    @Override
    public boolean validateInput() {
        // Because of short-circuit evaluation, the minimum is checked first and the maximum is
        // skipped once the minimum fails, so one message is reported at a time. For example, with
        // the minimum unchecked the first clause is true whatever its field holds, and the result
        // rests on the maximum alone.
        return (!minOverrideCheckBox.isSelected() || validateField("javaVersionOverride", minVersionField, "Please enter the Java minimum version")) &&
                (!maxOverrideCheckBox.isSelected() || validateField("javaVersionOverride", maxVersionField, "Please enter the Java maximum version"));
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        minOverrideCheckBox = new JCheckBox("Override Java minimum version:");
        minVersionField = new ExpandableTextField();
        maxOverrideCheckBox = new JCheckBox("Override Java maximum version:");
        maxVersionField = new ExpandableTextField();
    }

    @Override
    protected JPanel buildContent() {
        // A paragraph gap follows the hint row. With two columns, wrap starts a new row after each
        // check box and field pair.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][]", "[]para[][]"));
        panel.add(new HintComponent("Java version options are defined on the project level in the \"General Settings\" Java version step.<p>" +
                "In the special case that the generated launcher is intended to work with a different Java version than the installer, you can override the version constrains here.</p>"), "spanx, growx");
        addOverrideRow(panel, minOverrideCheckBox, minVersionField);
        addOverrideRow(panel, maxOverrideCheckBox, maxVersionField);
        return panel;
    }

    private void addOverrideRow(JPanel p, JCheckBox overrideCheckBox, ExpandableTextField field) {
        p.add(overrideCheckBox);
        p.add(getWizard().wrapWithHint(BorderUtils.labeled(field, overrideCheckBox)));
    }

    private LauncherConfig getLauncherConfig() {
        return ((LauncherWizard) getParentWizard()).getLauncher();
    }

}
