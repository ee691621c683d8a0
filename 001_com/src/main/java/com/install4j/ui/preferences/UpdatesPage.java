/*
 * Preferences page for the automatic update-check schedule, plus a button that runs a check at
 * once. The schedule is read from and written to UpdateScheduleRegistry only when the application
 * reports update checks as available; otherwise the combo shows NEVER and its choice is not saved.
 * The page is its own action listener for the button.
 */
package com.install4j.ui.preferences;

import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.PreferencesPage;
import com.install4j.Install4JApplication;
import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.install4j.actions.CheckUpdateAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class UpdatesPage extends PreferencesPage implements ActionListener {

    private JComboBox<UpdateSchedule> scheduleCombo;
    private JButton checkNowButton;

    private PreferencesDialog dialog;

    public UpdatesPage(PreferencesDialog owner) {
        super(owner);
        dialog = owner;
        initComponents();
        layoutComponents();
        addListeners();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events from any other source are ignored.
        if (e.getSource() == checkNowButton) {
            runCheckNow();
        }
    }

    @Override
    public void loadSettings() {
        UpdateSchedule updateSchedule = null;
        if (Install4JApplication.getInstance().isUpdateCheckAvailable()) {
            updateSchedule = UpdateScheduleRegistry.getUpdateSchedule();
        }
        // Covers both checks being unavailable and a registry with no schedule, so the combo never
        // starts with an empty selection.
        if (updateSchedule == null) {
            updateSchedule = UpdateSchedule.NEVER;
        }
        scheduleCombo.setSelectedItem(updateSchedule);
    }

    @Override
    public boolean saveSettings() {
        // Without update checks the selection is discarded.
        if (Install4JApplication.getInstance().isUpdateCheckAvailable()) {
            UpdateScheduleRegistry.setUpdateSchedule((UpdateSchedule) scheduleCombo.getSelectedItem());
        }
        return true;
    }

    private void initComponents() {
        scheduleCombo = new JComboBox<>(UpdateSchedule.values());
        checkNowButton = new JButton("Check Now");
    }

    private void addListeners() {
        checkNowButton.addActionListener(this);
    }

    private void layoutComponents() {
        // Three rows with paragraph gaps: the text across the full width, the label and the combo
        // sharing a row through split, then the button.
        setLayout(new MigLayout("wrap, insets 6", "[grow]", "[]para[]para[]"));
        add(new MultiLineLabel("install4j can check for updated versions of itself automatically. The check will be performed in the background and you will only be notified if a new version is available."), "spanx, growx");
        add(new JLabel("Check for updates:"), "split");
        add(scheduleCombo, "wrap");
        add(checkNowButton);
    }

    private void runCheckNow() {
        // Runs the owner frame's CheckUpdateAction with a synthetic event from this page, with id
        // 0 and no command string.
        dialog.getOwnerFrame().getAction(CheckUpdateAction.class).actionPerformed(new ActionEvent(this, 0, null));
    }

}
