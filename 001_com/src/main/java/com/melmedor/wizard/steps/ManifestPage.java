/*
 * Lets the user pick the execution level and the DPI awareness from combo boxes that hold every
 * constant of each enum, and copies the choices between those boxes and the project's
 * ExecutableSettings. createComponents must have built the boxes before loadSettings, saveSettings
 * or buildContent use them. Load and save each call the superclass first.
 */
package com.melmedor.wizard.steps;

import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.config.DpiAwareness;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutionLevel;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Options written into the Windows manifest of the executable: the requested execution level and
 * the DPI awareness.
 */
public class ManifestPage extends StepPanel {
    private static final String PAGE_ID = ManifestPage.class.getName();

    private JComboBox<ExecutionLevel> executionLevelBox;
    private JComboBox<DpiAwareness> dpiAwarenessBox;

    public ManifestPage(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure manifest options";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        executionLevelBox = new JComboBox<>(ExecutionLevel.values());
        dpiAwarenessBox = new JComboBox<>(DpiAwareness.values());
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        // The settings object is fetched from getConfig on every load and save rather than kept in
        // a field, so whatever config is current at that moment is the one edited.
        ExecutableSettings settings = getConfig().getExecutableSettings();
        // A null value clears the box's selection, and saveSettings would then write null back.
        executionLevelBox.setSelectedItem(settings.getExecutionLevel());
        dpiAwarenessBox.setSelectedItem(settings.getDpiAwareness());
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        ExecutableSettings settings = getConfig().getExecutableSettings();
        // The cast can't fail, because the box holds only ExecutionLevel constants.
        settings.setExecutionLevel((ExecutionLevel) executionLevelBox.getSelectedItem());
        settings.setDpiAwareness((DpiAwareness) dpiAwarenessBox.getSelectedItem());
    }

    @Override
    protected JPanel buildContent() {
        // A label column and a growing column, wrapped after every two cells, so each label sits
        // beside its combo box.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow]"));
        panel.add(new MultiLineLabel("The manifest tells Windows which privileges the executable requests and " +
                "whether its GUI scales itself on high-DPI screens."), "spanx, growx, wrap para");
        panel.add(new JLabel("Execution level:"));
        panel.add(executionLevelBox);
        panel.add(new JLabel("DPI awareness:"));
        panel.add(dpiAwarenessBox);
        return panel;
    }
}
