/*
 * Abstract card shown by EntryTypeDialog for one entry type. The dialog calls buildUi when it
 * builds its cards, clear before each new entry, loadConfig then saveConfig to edit, createConfig
 * then saveConfig to add, and validateEntry on OK.
 */
package com.melmedor.ui.variables.editor;

import com.melmedor.Dialogs;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public abstract class EntryPanel extends JPanel {
    public abstract void loadConfig(@NotNull RootedConfig config);

    public abstract void saveConfig(@NotNull RootedConfig config);

    public abstract RootedConfig createConfig(@NotNull TransformableConfig mergeBaseConfig);

    public abstract void buildUi(@NotNull EntryTypeDialog dialog);

    public abstract void clear();

    public abstract boolean validateEntry();

    protected boolean checkFieldNotEmpty(JTextField field, String text) {
        return checkTextNotEmpty(field.getText(), field, text);
    }

    /**
     * Blank or whitespace-only values fail: focus moves to the field and an info dialog appears,
     * e.g. text "a name" gives "Please enter a name.".
     */
    protected boolean checkTextNotEmpty(String value, JComponent field, String text) {
        if (value.trim().isEmpty()) {
            field.requestFocus();
            Dialogs.showInfoDialog(this, "Please enter " + text + ".", null, 2);
            return false;
        } else {
            return true;
        }

    }
}
