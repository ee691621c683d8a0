/*
 * Wizard page that picks the target architecture with one radio button per Architecture value. The
 * button at index i stands for Architecture.values()[i] in loadSettings, saveSettings and
 * buildContent, so all three depend on the order of values().
 */
package com.melmedor.ui.config;

import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.config.Architecture;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * The processor architecture the executable is built for; it decides which launcher template is
 * used and which JREs the launcher accepts.
 */
public class ArchitectureConfigPanel extends StepPanel {
    private static final String PAGE_ID = ArchitectureConfigPanel.class.getName();

    private JRadioButton[] buttons;

    public ArchitectureConfigPanel(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure the architecture";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        Architecture[] architectures = Architecture.values();
        // One button for each enum constant, in declaration order.
        buttons = new JRadioButton[architectures.length];
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < architectures.length; i++) {
            buttons[i] = new JRadioButton(architectures[i].toString());
            group.add(buttons[i]);
        }
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        Architecture architecture = getConfig().getExecutableSettings().getArchitecture();
        for (int i = 0; i < buttons.length; i++) {
            // If no constant matches the stored architecture, no button is selected.
            buttons[i].setSelected(Architecture.values()[i] == architecture);
        }
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        for (int i = 0; i < buttons.length; i++) {
            // The ButtonGroup allows at most one selected button; if none is selected, the stored
            // architecture stays unchanged.
            if (buttons[i].isSelected()) {
                getConfig().getExecutableSettings().setArchitecture(Architecture.values()[i]);
            }
        }
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        panel.add(new MultiLineLabel("A 32-bit executable runs on all Windows systems and starts 32-bit JREs. " +
                "A 64-bit executable starts 64-bit JREs, an ARM executable starts ARM JREs."), "growx, wrap para");
        // Buttons are added in index order, so their on-screen order follows the enum order.
        for (JRadioButton button : buttons) {
            panel.add(button);
        }
        return panel;
    }
}
