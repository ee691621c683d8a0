/*
 * Edits an installation type's description text and two display flags. initConfig copies the
 * config into a word-wrapping text area and two check boxes; synchronizeConfig writes the trimmed
 * text and the flags back and returns whether any of them differed. The hide-help check box is
 * enabled only while the expand-description check box is selected, refreshed on load and on each
 * click of the latter.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.install4j.editor.variables.VariableChooserButton;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextArea;
import net.miginfocom.swing.MigLayout;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class DescriptionTab extends AbstractInstallationTypeTab implements ActionListener {

    /**
     * Zero-size rectangle at the origin, used as the scroll target that shows the start of the
     * text.
     */
    private static final Rectangle TOP_LEFT_RECT = new Rectangle(0, 0, 0, 0);

    private MultiLineLabel dtxaDescriptionInfo;
    private JTextArea txaDescription;
    private BaseScrollPane scpDescription;
    private JButton btnVariable;

    private JCheckBox chkDisplayDescription;
    private JCheckBox chkHideHelpButton;

    public DescriptionTab(InstallationTypeDialog dialog) {
        super(dialog);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == chkDisplayDescription) {
            checkEnabled();
        }
    }

    @Override
    public void initConfig() {
        InstallationTypeConfig config = getConfig();
        txaDescription.setText(config.getDescription());
        // Deferred to a later event so the scroll runs after the new text has been applied and
        // laid out, leaving the view at the top-left.
        SwingUtilities.invokeLater(() -> txaDescription.scrollRectToVisible(TOP_LEFT_RECT));
        chkDisplayDescription.setSelected(config.isDisplayDescription());
        chkHideHelpButton.setSelected(config.isHideHelpButton());
        checkEnabled();
    }

    @Override
    public boolean synchronizeConfig() {
        InstallationTypeConfig config = getConfig();
        // The text is trimmed before comparing, so "  Setup \n" against a stored "Setup" reports
        // no change; the stored description must be non-null because equals is called on it.
        boolean changed =
                !config.getDescription().equals(txaDescription.getText().trim()) ||
                        config.isDisplayDescription() != chkDisplayDescription.isSelected() ||
                        config.isHideHelpButton() != chkHideHelpButton.isSelected();
        config.setDescription(txaDescription.getText().trim());
        config.setDisplayDescription(chkDisplayDescription.isSelected());
        config.setHideHelpButton(chkHideHelpButton.isSelected());
        return changed;
    }

    @Override
    protected void setupControls() {
        super.setupControls();

        dtxaDescriptionInfo = new MultiLineLabel();
        dtxaDescriptionInfo.setText("You can optionally enter a description for this installation type that can be displayed to the user in the installer.");

        txaDescription = new UndoableTextArea();
        txaDescription.setLineWrap(true);
        txaDescription.setWrapStyleWord(true);
        txaDescription.putClientProperty("showI18nVariables", Boolean.TRUE);

        scpDescription = new BaseScrollPane(txaDescription);

        // Needs getFrame, which already works here because the dialog is stored before the setup
        // hooks run.
        btnVariable = new VariableChooserButton(txaDescription, getFrame());

        chkDisplayDescription = new JCheckBox("Expand description automatically");
        chkHideHelpButton = new JCheckBox("Hide help button");
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        // The description scroll pane is the only row that grows vertically.
        setLayout(new MigLayout("wrap", "[grow]", "[][grow][][][]"));

        add(dtxaDescriptionInfo, "growx");
        add(scpDescription, "grow");
        add(btnVariable);
        add(chkDisplayDescription);
        add(chkHideHelpButton);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        chkDisplayDescription.addActionListener(this);
    }

    private void checkEnabled() {
        chkHideHelpButton.setEnabled(chkDisplayDescription.isSelected());
    }
}
