/*
 * Shows one radio button for each ProjectSettings constant and copies the chosen one to and from
 * the jar mode of the ExecutableSettings. loadSettings selects the stored constant's button, and
 * saveSettings stores whichever button is selected. The group and its buttons come from
 * createComponents, which has to run before load, save or buildContent.
 */
package com.melmedor.wizard.steps;

import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.config.ProjectSettings;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * Chooses how the application's JAR files are handled: distributed next to the executable, or
 * embedded into it.
 */
public class ProjectTypePage extends StepPanel {
    private static final String PAGE_ID = ProjectTypePage.class.getName();

    private EnumRadioButtonGroup<ProjectSettings> modeGroup;

    public ProjectTypePage(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Choose project type";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        modeGroup = new EnumRadioButtonGroup<>(ProjectSettings.values());
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        // Only the stored mode's button is set to selected. Clearing the others is left to
        // EnumRadioButtonGroup.
        modeGroup.getButton(getConfig().getExecutableSettings().getJarMode()).setSelected(true);
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        // Each constant's button is checked in turn, and the selected one is written. If no button
        // is selected, the stored jar mode stays as it was.
        for (ProjectSettings mode : ProjectSettings.values()) {
            if (modeGroup.getButton(mode).isSelected()) {
                getConfig().getExecutableSettings().setJarMode(mode);
            }
        }
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        panel.add(new MultiLineLabel("In regular mode, the executable starts your application from JAR files that are " +
                "distributed along with it. In \"JAR in EXE\" mode, the JAR files are compiled into the executable and " +
                "extracted to a temporary directory when it runs."), "growx, wrap para");
        // The layout has a single column that wraps after every cell, so each radio button gets a
        // row of its own below the label, in the order getButtons returns them.
        for (JRadioButton button : modeGroup.getButtons()) {
            panel.add(button);
        }
        return panel;
    }
}
