package com.melmedor.ui.config;

import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.Dialogs;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Executable info page: the type and the name of the executable. Subclasses add their own rows
 * (icon, file set) through the add* hooks and keep their controls in step in updateEnabledState.
 */
public abstract class ExecutableConfigPanel extends StepPanel implements ActionListener {
    private static final String PAGE_ID = ExecutableConfigPanel.class.getName();
    public static final String[] ICON_EXTENSIONS = {"ico"};
    private static final String GAP = "gapleft 20";

    private JRadioButton[] typeButtons;
    private JTextField nameField;

    public ExecutableConfigPanel(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure the executable";
    }

    /** The file suffix named in the help of the name field, as HTML. */
    protected abstract String getExecutableSuffix();

    /** The label of the radio button for a type. */
    protected abstract String getTypeDescription(ExecutableType executableType);

    /** The types offered; the installer type is not built by this page. */
    protected ExecutableType[] getExecutableTypes() {
        return new ExecutableType[] {ExecutableType.GUI, ExecutableType.CONSOLE, ExecutableType.SERVICE};
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        for (JRadioButton button : typeButtons) {
            if (event.getSource() == button) {
                updateEnabledState();
            }
        }
        super.actionPerformed(event);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        ExecutableType[] types = getExecutableTypes();
        typeButtons = new JRadioButton[types.length];
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < types.length; i++) {
            typeButtons[i] = new JRadioButton(getTypeDescription(types[i]));
            group.add(typeButtons[i]);
        }
        nameField = new JTextField();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        for (JRadioButton button : typeButtons) {
            button.addActionListener(this);
        }
    }

    /** The type whose radio button is selected, or null before one is. */
    protected ExecutableType getSelectedType() {
        ExecutableType[] types = getExecutableTypes();
        for (int i = 0; i < types.length; i++) {
            if (typeButtons[i].isSelected()) {
                return types[i];
            }
        }
        return null;
    }

    protected void updateEnabledState() {
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        ExecutableSettings settings = getConfig().getExecutableSettings();
        ExecutableType[] types = getExecutableTypes();
        for (int i = 0; i < types.length; i++) {
            typeButtons[i].setSelected(types[i] == settings.getExecutableType());
        }
        nameField.setText(settings.getExecutableName(false));
        updateEnabledState();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        ExecutableSettings settings = getConfig().getExecutableSettings();
        if (getSelectedType() != null) {
            settings.setExecutableType(getSelectedType());
        }
        settings.setExecutableName(nameField.getText().trim());
    }

    @Override
    public boolean validateInput() {
        if (nameField.getText().trim().isEmpty()) {
            Dialogs.showInfoDialog(getDialogParent(), "Missing name", "Please enter the name of the executable.", JOptionPane.ERROR_MESSAGE);
            nameField.requestFocus();
            return false;
        }
        return true;
    }

    /** Indents a control below the type buttons. */
    protected JComponent wrapIndented(JComponent component) {
        JPanel panel = new JPanel(new MigLayout("insets 0 20 0 0, fill"));
        panel.add(component, "grow");
        return panel;
    }

    /** Rows for where the executable goes; none by default. */
    protected void addFileSetOptions(JPanel panel) {
    }

    /** Rows that depend on the type, placed after the type buttons. */
    protected void addTypeSpecificPanels(JPanel panel, ExecutableType executableType, String gap) {
    }

    /** Rows of the subclass, placed after the name field. */
    protected void addTypeSpecificPanels(JPanel panel) {
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow]"));
        panel.add(new MultiLineLabel("Choose the type of the executable and its name."), "spanx, growx, wrap para");
        panel.add(new JLabel("Executable type:"), "spanx");
        ExecutableType[] types = getExecutableTypes();
        for (int i = 0; i < types.length; i++) {
            panel.add(typeButtons[i], "spanx, " + GAP);
            addTypeSpecificPanels(panel, types[i], "spanx, " + GAP);
        }
        panel.add(new JLabel("Executable name:"), "gaptop para");
        panel.add(nameField, "growx, gaptop para");
        panel.add(new JLabel("<html>The file name without the suffix " + getExecutableSuffix() + ".</html>"), "skip");
        addTypeSpecificPanels(panel);
        addFileSetOptions(panel);
        return panel;
    }
}
