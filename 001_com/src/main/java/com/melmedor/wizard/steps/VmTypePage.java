/*
 * Wizard step that chooses the preferred VM with three radio buttons in one ButtonGroup. VM_TYPES
 * and LABELS are parallel arrays: button i shows LABELS[i] and stands for VM_TYPES[i].
 * loadSettings selects the button whose value equals the stored preferred VM, and saveSettings
 * stores the value of the selected button.
 */
package com.melmedor.wizard.steps;

import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * The VM the launcher prefers when a JRE offers both: stored as "" (the JRE's default), "client"
 * or "server".
 */
public class VmTypePage extends StepPanel {
    private static final String PAGE_ID = VmTypePage.class.getName();
    /**
     * The order must match LABELS, because the index links the two arrays. The empty string stands
     * for the JRE's default VM.
     */
    private static final String[] VM_TYPES = {"", "client", "server"};
    private static final String[] LABELS = {"Default VM of the JRE", "Client hotspot VM", "Server hotspot VM"};

    private JRadioButton[] buttons;
    private MultiLineLabel descriptionLabel;

    public VmTypePage(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure preferred VM";
    }

    /**
     * This text is read once in createComponents; subclasses can override it.
     */
    protected String getDescription() {
        return "If a JRE has both a client and a server VM, the launcher uses the VM selected here.";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        descriptionLabel = new MultiLineLabel(getDescription());
        ButtonGroup group = new ButtonGroup();
        // One button is made per VM type, so LABELS needs at least as many entries as VM_TYPES.
        buttons = new JRadioButton[VM_TYPES.length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new JRadioButton(LABELS[i]);
            group.add(buttons[i]);
        }
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        String vmType = getConfig().getJreSettings().getPreferredVm();
        for (int i = 0; i < buttons.length; i++) {
            // Null is treated as the empty string, so a missing setting selects the default
            // button. For example, "server" matches only index 2.
            buttons[i].setSelected(VM_TYPES[i].equals(vmType == null ? "" : vmType));
        }
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        for (int i = 0; i < buttons.length; i++) {
            // If no button is selected, setPreferredVm is never called and the stored value stays
            // as it was.
            if (buttons[i].isSelected()) {
                getConfig().getJreSettings().setPreferredVm(VM_TYPES[i]);
            }
        }
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        panel.add(descriptionLabel, "growx, wrap para");
        for (JRadioButton button : buttons) {
            panel.add(button);
        }
        return panel;
    }
}
