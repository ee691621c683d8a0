/*
 * Editor for one installation type config: a name, an optional custom ID, and tabs for components
 * and description. setConfig must be called before the dialog is used, because it loads the config
 * into the fields and both tabs. doOk validates the name and ID, pushes the tab state and field
 * values into the same config object, and notifies the customizer only when something changed.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.install4j.Dialogs;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;
import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.TabbedPane;
import com.welneria.internal.gui.text.StandardTextField;
import net.miginfocom.swing.MigLayout;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class InstallationTypeDialog extends BaseDialog2 {
    private static final int FRAME_WIDTH = 500;
    private static final int FRAME_HEIGHT = 500;

    public static final String NAME_TEXT_FIELD_NAME = "nameTextField";

    private InstallationTypeConfig config;
    private InstallationTypeCustomizer customizer;

    private JTextField txtName;
    private JCheckBox chkCustomId;
    private JTextField txtCustomId;
    private JTabbedPane tabbedPane;
    private ComponentsTab componentsTab;
    private DescriptionTab descriptionTab;

    public InstallationTypeDialog(InstallationTypeCustomizer customizerIn) {
        // The customizer is stored before initDialog, because DescriptionTab's setup reaches the
        // frame through getCustomizer.
        super(customizerIn.getFrame());
        this.customizer = customizerIn;
        initDialog();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == chkCustomId) {
            checkEnabled();
        } else {
            // Every other source is handled by the base dialog.
            super.actionPerformed(ev);
        }
    }

    public InstallationTypeCustomizer getCustomizer() {
        return customizer;
    }

    public InstallationTypeConfig getConfig() {
        return config;
    }

    public void setConfig(InstallationTypeConfig config) {
        this.config = config;
        txtName.setText(config.getName());
        // An empty customized ID means no custom ID, so the box is ticked only when one is stored.
        chkCustomId.setSelected(!config.getCustomizedId().isEmpty());
        txtCustomId.setText(config.getCustomizedId());

        // Both tabs read the config through getConfig, so the field must be assigned before their
        // initConfig runs.
        componentsTab.initConfig();
        descriptionTab.initConfig();
        checkEnabled();
    }

    @Override
    protected String getTitleText() {
        return "Configure Installation Type";
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        txtName = new StandardTextField();
        txtName.setName(NAME_TEXT_FIELD_NAME);
        chkCustomId = new JCheckBox("Custom ID:");
        txtCustomId = new StandardTextField();
        tabbedPane = new TabbedPane();
        // Each tab runs its own setup hooks in its constructor, so a tab is fully built once this
        // line returns.
        componentsTab = new ComponentsTab(this);
        descriptionTab = new DescriptionTab(this);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        chkCustomId.addActionListener(this);
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel mainPanel = new JPanel(new MigLayout("insets 0", "[][grow]", "[][]unrel[grow]"));

        mainPanel.add(new JLabel("Name:"));
        mainPanel.add(getCustomizer().getFrame().decorate(txtName), "growx, wrap");
        mainPanel.add(chkCustomId);
        mainPanel.add(txtCustomId, "growx, wrap");
        tabbedPane.addTab("Components", componentsTab);
        tabbedPane.addTab("Description", descriptionTab);
        mainPanel.add(tabbedPane, "spanx, grow");
        return mainPanel;
    }

    @Override
    protected int getFrameWidth() {
        return FRAME_WIDTH;
    }

    @Override
    protected int getFrameHeight() {
        return FRAME_HEIGHT;
    }

    @Override
    protected void doOk() {
        String name = txtName.getText().trim();
        String customId = txtCustomId.getText().trim();

        // Validation stops at the first failure. It focuses the offending field and returns
        // without calling super.doOk, so the dialog stays open.
        if (name.isEmpty()) {
            Dialogs.showInfoDialog(this, "The name must not be empty.", null, JOptionPane.WARNING_MESSAGE);
            txtName.requestFocus();
            return;
        }

        // The name is checked against the customizer selector's other configs, excluding the one
        // being edited.
        if (!customizer.isNameUnique(name, config)) {
            Dialogs.showInfoDialog(this, "This name already exists.", null, JOptionPane.WARNING_MESSAGE);
            txtName.requestFocus();
            return;
        }

        // ID checks apply only while the custom ID box is ticked. Otherwise any text left in the
        // field is dropped and an empty ID is stored.
        if (chkCustomId.isSelected()) {
            if (customId.isEmpty()) {
                Dialogs.showInfoDialog(this, "The ID must not be empty.", null, JOptionPane.WARNING_MESSAGE);
                txtCustomId.requestFocus();
                return;
            }

            if (!customizer.isIdUnique(customId, config)) {
                Dialogs.showInfoDialog(this, "This ID already exists.", null, JOptionPane.WARNING_MESSAGE);
                txtCustomId.requestFocus();
                return;
            }
        }

        // The non-short-circuit | makes both tabs always run synchronizeConfig and write their
        // state. With ||, a change reported by the components tab would skip the description tab,
        // and its edits would be lost.
        if (componentsTab.synchronizeConfig() | descriptionTab.synchronizeConfig() | !config.getName().equals(name)
                | !config.getCustomizedId().equals(chkCustomId.isSelected() ? customId : "")) {
            customizer.modified();
        }

        // Set only after the comparison above, which needs the old name and ID.
        config.setName(name);
        config.setCustomizedId(chkCustomId.isSelected() ? customId : "");
        super.doOk();
    }

    private void checkEnabled() {
        txtCustomId.setEnabled(chkCustomId.isSelected());
    }
}
