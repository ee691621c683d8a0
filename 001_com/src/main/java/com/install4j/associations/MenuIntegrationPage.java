/*
 * Lets the user keep the standard menu name for the launcher, give it a custom name, or exclude it
 * from menu integration. The launcher config stores this choice as two values, a menu name and an
 * exclude flag. loadSettings maps those values onto three radio buttons, and saveSettings maps the
 * buttons back. The custom name field is enabled only while its radio button is selected;
 * updateFieldState keeps this in sync after loading and on every radio click.
 */
package com.install4j.associations;

import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.wizard.StepPanel;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class MenuIntegrationPage extends StepPanel {
    private static final String PAGE_NAME = MenuIntegrationPage.class.getName();

    private JRadioButton standardNameRadio;
    private JRadioButton customNameRadio;
    private JRadioButton excludeRadio;
    private ButtonGroup menuNameGroup;
    private JTextField customNameField;

    public MenuIntegrationPage(LauncherWizard wizard) {
        super(wizard, PAGE_NAME);
        initialize();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // A click on any of the three radio buttons only refreshes the field state; the chosen
        // option is read from the buttons when the settings are saved.
        if (source == standardNameRadio || source == customNameRadio || source == excludeRadio) {
            updateFieldState();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected String getTitleText() {
        return "Customize menu integration";
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();

        LauncherConfig config = ((LauncherWizard) getWizard()).getLauncher();
        if (config == null) {
            // With no launcher, the radio buttons and the field keep their current state.
            return;
        }
        String menuName = config.getMenuName(false);
        boolean excludeFromMenu = config.isExcludeFromMenu();

        // The stored name goes into the field even when exclusion is chosen, so it appears again
        // if the user switches to a custom name.
        customNameField.setText(menuName);
        // Exclusion takes precedence; otherwise a non-empty name means a custom name. For example,
        // the name "Tools" with the exclude flag false selects the custom radio, while an empty
        // name selects the standard one.
        if (excludeFromMenu) {
            excludeRadio.setSelected(true);
        } else if (!customNameField.getText().isEmpty()) {
            customNameRadio.setSelected(true);
        } else {
            standardNameRadio.setSelected(true);
        }

        updateFieldState();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();

        // Standard and exclude both save an empty name, which is what makes the next load select
        // standard when the exclude flag is false; a name left in the field is dropped unless the
        // custom radio is selected.
        String menuName = customNameRadio.isSelected() ? customNameField.getText().trim() : "";
        boolean excludeFromMenu = excludeRadio.isSelected();

        LauncherConfig config = ((LauncherWizard) getWizard()).getLauncher();
        config.setMenuName(menuName);
        config.setExcludeFromMenu(excludeFromMenu);
    }

    @Override
    public boolean isValidPage() {
        // Only the custom choice needs input; standard and exclude always pass.
        return !customNameRadio.isSelected() || checkTextNotEmpty("menuName", customNameField, "Please enter the custom menu name");
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // Starts with a single space as text; loadSettings replaces it with the stored name.
        customNameField = new UndoableTextField(" ");
        customNameField.putClientProperty("showInstallerRuntimeVariables", Boolean.TRUE);

        standardNameRadio = new JRadioButton("Integrate into menus with standard name");
        customNameRadio = new JRadioButton("Integrate into menus with custom name:");
        excludeRadio = new JRadioButton("Exclude from menu integration");

        menuNameGroup = new ButtonGroup();
        menuNameGroup.add(standardNameRadio);
        menuNameGroup.add(customNameRadio);
        menuNameGroup.add(excludeRadio);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        standardNameRadio.addActionListener(this);
        customNameRadio.addActionListener(this);
        excludeRadio.addActionListener(this);
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel jPanel = new JPanel(new MigLayout("insets 0", "[grow]", ""));
        MultiLineLabel info = new MultiLineLabel("Entries in platform specific menus - such as the start menu on Windows - will be assigned the same display name as the name of this launcher configuration.\n\nWith the options below, you can choose a different name for that purpose or entirely exclude this launcher from any menu integration.\n");
        jPanel.add(info, "growx");
        jPanel.add(standardNameRadio, "newline");
        jPanel.add(customNameRadio, "newline");
        jPanel.add(getWizardFrame().decorateTextField(customNameField), "newline, growx, gapleft " + INDENT_GAP);
        jPanel.add(excludeRadio, "newline");
        return jPanel;
    }

    private void updateFieldState() {
        // The field is editable only while a custom name is chosen; its text is kept when it is
        // disabled.
        customNameField.setEnabled(customNameRadio.isSelected());
    }
}
