/*
 * Lets the user choose between a generated and an external launcher in the launcher wizard.
 * loadSettings copies the launcher's external flag into the externalLauncher field and selects the
 * matching radio button. Clicks on either button go through actionPerformed to selectLauncherType.
 * In edit mode a change is written straight to the launcher config. Otherwise the user must first
 * confirm a reset, after which the wizard's applySelectedType is called; if the user declines, the
 * previous radio selection is restored. The page always validates, and its Next button is disabled
 * in edit mode.
 */
package com.install4j.associations;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.wizard.StepPanel;
import com.install4j.Dialogs;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class LauncherTypePage extends StepPanel {
    private static final String PAGE_NAME = LauncherTypePage.class.getName();

    private JRadioButton generatedLauncherRadio;
    private JRadioButton externalLauncherRadio;
    private ButtonGroup launcherTypeGroup;

    /**
     * The last accepted type; selectLauncherType compares a click against it and restores the
     * radio buttons from it when a reset is declined.
     */
    private boolean externalLauncher;

    public LauncherTypePage(LauncherWizard wizard) {
        super(wizard, PAGE_NAME);
        initialize();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == generatedLauncherRadio) {
            selectLauncherType(false);
        } else if (source == externalLauncherRadio) {
            selectLauncherType(true);
        } else {
            // Events from any other source, such as the inherited buttons, are left to the
            // superclass.
            super.actionPerformed(e);
        }
    }

    @Override
    public boolean isValidPage() {
        // Either radio choice is acceptable, so this page never blocks navigation.
        return true;
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        LauncherConfig launcher = ((LauncherWizard) getWizard()).getLauncher();
        if (launcher == null) {
            return;
        }
        // setSelected fires no ActionEvent on a Swing button, so selecting the radio here does not
        // reach selectLauncherType or open the confirmation dialog.
        externalLauncher = launcher.isExternal();
        if (externalLauncher) {
            externalLauncherRadio.setSelected(true);
        } else {
            generatedLauncherRadio.setSelected(true);
        }
    }

    public boolean isExternalLauncher() {
        return externalLauncher;
    }

    @Override
    public void updateEnabledState() {
        // Next is disabled in edit mode and enabled in any other mode, before the inherited update
        // runs.
        nextButton.setEnabled(!getWizard().isEditMode());
        super.updateEnabledState();
    }

    @Override
    protected String getTitleText() {
        return "Select launcher type";
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        generatedLauncherRadio = new JRadioButton("Generated launcher");
        externalLauncherRadio = new JRadioButton("External launcher");
        launcherTypeGroup = new ButtonGroup();
        launcherTypeGroup.add(generatedLauncherRadio);
        launcherTypeGroup.add(externalLauncherRadio);

        // The page has no help, so the inherited help button is hidden.
        helpButton.setVisible(false);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        generatedLauncherRadio.addActionListener(this);
        externalLauncherRadio.addActionListener(this);
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel jPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]para[][]unrel[][]"));

        MultiLineLabel info = new MultiLineLabel("You can either let install4j generate launchers for you or provide your own launchers for your application. Please choose the type of launcher:");
        jPanel.add(info, "growx");

        jPanel.add(generatedLauncherRadio);
        MultiLineLabel generatedLauncherInfo = new MultiLineLabel("install4j generates launchers that start up your Java application in a secure, professional and attractive way. Launchers are configured in a platform independent way and are re-generated for each of your configured media file.");
        jPanel.add(generatedLauncherInfo, "growx, gapleft " + INDENT_GAP);
        jPanel.add(externalLauncherRadio);
        MultiLineLabel externalLauncherInfo = new MultiLineLabel("Your own platform-dependent launcher is treated and installed by install4j just like the generated launchers.");
        jPanel.add(externalLauncherInfo, "growx, gapleft " + INDENT_GAP);

        return jPanel;
    }

    private void selectLauncherType(boolean externalLauncher) {
        // Clicking the type that is already chosen does nothing; for example, clicking Generated
        // while externalLauncher is false returns here without a dialog.
        if (externalLauncher == this.externalLauncher) {
            return;
        }
        // In edit mode the new type goes straight to the launcher config, with no confirmation and
        // no call to applySelectedType.
        if (getWizard().isEditMode()) {
            this.externalLauncher = externalLauncher;
            LauncherConfig launcher = ((LauncherWizard) getWizard()).getLauncher();
            launcher.setExternal(this.externalLauncher);
        } else {
            // changing the type resets the following steps, so the user has to confirm it
            Answer answer = Dialogs.showEnumDialog(getDialogParent(), "Confirm reset", "Changing the type will discard all information in the following steps. Continue?", Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE);
            if (answer.isYes()) {
                // The field must be updated before applySelectedType runs, because the wizard may
                // read the new type through isExternalLauncher.
                this.externalLauncher = externalLauncher;
                ((LauncherWizard) getWizard()).applySelectedType();
            } else {
                // The user declined, but the ButtonGroup already shows the clicked button, so the
                // button for the unchanged field value is selected again; this fires no further
                // ActionEvent.
                if (this.externalLauncher) {
                    externalLauncherRadio.setSelected(true);
                } else {
                    generatedLauncherRadio.setSelected(true);
                }
            }
        }
    }
}
