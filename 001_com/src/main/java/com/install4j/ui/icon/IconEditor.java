/*
 * Icon settings panel that reads its settings from a ScreensAndActionsStep and records unsaved
 * edits in a dirty flag. The base panel's modified callback sets the flag, and updateFromSettings
 * clears it after reloading, so isModified reports only edits made since the last load. An empty
 * text field or file table fails validation: a warning dialog is shown and focus moves to the
 * empty component.
 */
package com.install4j.ui.icon;

import com.welneria.internal.gui.columns.DataTablePanel;
import com.install4j.Dialogs;
import com.install4j.iconsettings.AbstractIconPanel;
import com.install4j.iconsettings.IconSettings;
import com.install4j.editor.application.ScreensAndActionsStep;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class IconEditor extends AbstractIconPanel {
    private ScreensAndActionsStep step;
    private boolean dirty;

    public IconEditor(ScreensAndActionsStep step) {
        super(step.getFrame());
        this.step = step;
    }

    public boolean isModified() {
        return dirty;
    }

    @Override
    public void modified() {
        this.dirty = true;
    }

    @Override
    public void updateFromSettings() {
        super.updateFromSettings();
        // The flag is cleared after the base reload, so modified callbacks that the reload may
        // fire while refilling fields do not count as edits.
        this.dirty = false;
    }

    @Override
    public IconSettings getSettings() {
        // Settings are fetched from the step on each call; this panel keeps no copy.
        return step.buildIconSettings();
    }

    @Override
    public void storeSettings(IconSettings settings) {
        // nothing to apply
    }

    @Override
    protected String getCheckboxLabel() {
        return "Customize icon";
    }

    @Override
    protected boolean validateTextField(JTextField textField, String name) {
        // Whitespace-only text counts as missing; for example "  " trims to empty and fails.
        if (textField.getText().trim().isEmpty()) {
            showMissingValueError(name, textField);
            return false;
        }

        return true;
    }

    @Override
    protected boolean validateFileTable(DataTablePanel iconTable, String name) {
        if (iconTable.getElements().isEmpty()) {
            showMissingValueError(name, iconTable);
            return false;
        }

        return true;
    }

    private void showMissingValueError(String name, JComponent component) {
        // For a name of "icon file" the warning reads "Please enter the icon file.".
        Dialogs.showInfoDialog(getOwnerWindow(), "Please enter the " + name + ".", null, JOptionPane.WARNING_MESSAGE);
        component.requestFocus();
    }


}
