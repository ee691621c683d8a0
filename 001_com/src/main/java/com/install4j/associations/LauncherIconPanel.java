/*
 * Wizard step that hosts an IconChooserField: it creates the field, lays it out full width, and
 * hands loading, saving and validation to it. The public getContext exposes the LauncherWizard so
 * the field can reach the launcher configuration and the main frame.
 */
package com.install4j.associations;

import com.melmedor.wizard.StepPanel;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LauncherIconPanel extends StepPanel {

    private static final String panelId = LauncherIconPanel.class.getName();

    private IconChooserField iconChooser;

    public LauncherIconPanel(LauncherWizard parent) {
        super(parent, panelId);
        initialize();
    }

    public LauncherWizard getContext() {
        return (LauncherWizard) getParentWizard();
    }

    @Override
    protected String getTitle() {
        return "Define launcher icon";
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        // Skips refreshing the chooser when the wizard has no launcher, because IconChooserField
        // reads the launcher without a null check.
        if (((LauncherWizard) getParentWizard()).getLauncher() == null) {
            return;
        }
        iconChooser.updateFromSettings();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        iconChooser.saveSettings();
    }

    @Override
    public boolean validateInput() {
        return iconChooser.isInputValid();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The chooser's constructor calls back into getContext, so this panel must already be tied
        // to its wizard.
        iconChooser = new IconChooserField(this);
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]", "[]"));
        panel.add(iconChooser, "growx");
        return panel;
    }
}
