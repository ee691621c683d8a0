/*
 * Edits an installation type's description text and two display flags. initConfig copies the
 * shared config into the text area and check boxes. synchronizeConfig writes the trimmed text and
 * the flags back and reports whether any of them differed. Ticking the expand box enables or
 * disables the hide help option.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.welneria.internal.gui.StandardScrollPane;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.text.StandardTextArea;
import com.install4j.frontend.views.common.variables.VariableButton;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class DescriptionTab extends AbstractInstallationTypeTab implements ActionListener {
    /**
     * An empty rectangle at the origin, used to scroll the text area back to its start.
     */
    private static final Rectangle TOP_LEFT_RECT = new Rectangle(0, 0, 0, 0);

    private MultiLineLabel dtxaDescriptionInfo;
    private JTextArea txaDescription;
    private StandardScrollPane scpDescription;
    private JButton btnVariable;
    private JCheckBox chkDisplayDescription;
    private JCheckBox chkHideHelpButton;

    public DescriptionTab(InstallationTypeDialog dialogIn) {
        super(dialogIn);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        Object src = ev.getSource();
        if (src == chkDisplayDescription) {
            checkEnabled();
        }
    }

    @Override
    public void initConfig() {
        InstallationTypeConfig config = getConfig();
        txaDescription.setText(config.getDescription());

        // Queued on the event thread so that it runs after the current event finishes, once the
        // new text is in place, leaving the view at the top of the text.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                txaDescription.scrollRectToVisible(TOP_LEFT_RECT);
            }
        });

        chkDisplayDescription.setSelected(config.isDisplayDescription());
        chkHideHelpButton.setSelected(config.isHideHelpButton());
        checkEnabled();
    }

    @Override
    public boolean synchronizeConfig() {
        InstallationTypeConfig config = getConfig();
        // The text is trimmed before comparing, so adding only leading or trailing whitespace is
        // not a change. The config's description must be non-null here.
        boolean changed = !config.getDescription().equals(txaDescription.getText().trim())
                || config.isDisplayDescription() != chkDisplayDescription.isSelected()
                || config.isHideHelpButton() != chkHideHelpButton.isSelected();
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
        txaDescription = new StandardTextArea();
        txaDescription.setLineWrap(true);
        txaDescription.setWrapStyleWord(true);
        txaDescription.putClientProperty("showI18nVariables", Boolean.TRUE);
        scpDescription = new StandardScrollPane(txaDescription);
        // getFrame works here because the super constructor stores the dialog before it calls this
        // hook.
        btnVariable = new VariableButton(txaDescription, getFrame());
        chkDisplayDescription = new JCheckBox("Expand description automatically");
        chkHideHelpButton = new JCheckBox("Hide help button");
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        // The second row, which holds the scrolled text area, takes the extra height.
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

    /**
     * Hide help is editable only while the description expands automatically. Its checked state is
     * still saved while it is disabled.
     */
    private void checkEnabled() {
        chkHideHelpButton.setEnabled(chkDisplayDescription.isSelected());
    }

}
