/*
 * Editor for an icon location entry: a DMG name field with a variable button, coordinates shown in
 * label mode, and a hint. buildUi creates the widgets, so loadConfig, saveConfig, clear and
 * validateEntry must run only after it. Values move to and from an IconLocationEntry, which is
 * also passed to the coordinates panel as its IconLocation.
 */
package com.install4j.macos.ui;

import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.ui.variables.editor.EntryPanel;
import com.melmedor.ui.variables.editor.EntryTypeDialog;
import com.install4j.config.entries.IconLocationEntry;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class IconLocationEntryEditor extends EntryPanel {

    private JTextField nameField;
    private IconCoordinatesPanel coordinatesPanel;

    @Override
    public void buildUi(@NotNull EntryTypeDialog dialogParent) {
        nameField = new UndoableTextField();

        setLayout(new MigLayout("insets 0, wrap", "[][grow]"));
        add(new JLabel("Name in DMG:"));
        add(dialogParent.getVariableSupport().createVariableButton(nameField), "growx");
        // false means the coordinates are shown under a label instead of a check box, and a
        // cleared entry has them in use.
        coordinatesPanel = new IconCoordinatesPanel(false);
        coordinatesPanel.layoutPanel(this);

        add(new HintComponent("The name should match a top-level file or directory name in an extracted archive.<p>" +
                "With this entry type, you can set a location for the icon of the specified file or directory if default styling or custom styling is enabled.</p>"), "newline unrel, grow, spanx, push, w 100");
    }

    @Override
    public RootedConfig createConfig(@NotNull TransformableConfig root) {
        return new IconLocationEntry(root);
    }

    @Override
    public void loadConfig(@NotNull RootedConfig config) {
        IconLocationEntry iconLocationEntry = (IconLocationEntry) config;
        nameField.setText(iconLocationEntry.getDmgName(false));
        coordinatesPanel.loadValues(iconLocationEntry);
    }

    @Override
    public void saveConfig(@NotNull RootedConfig config) {
        IconLocationEntry iconLocationEntry = (IconLocationEntry) config;
        // The name is trimmed on save.
        iconLocationEntry.setDmgName(nameField.getText().trim());
        coordinatesPanel.saveValues(iconLocationEntry);
    }

    @Override
    public void clear() {
        nameField.setText("");
        // The reset selects the hidden check box, so a cleared entry saves with its location in
        // use at 0, 0.
        coordinatesPanel.resetValues();
    }

    @Override
    public boolean validateEntry() {
        // Requires a non-empty name; the coordinates check always passes.
        return checkFieldNotEmpty(nameField, "a file or directory name for the location in the DMG")
                && coordinatesPanel.isValid();
    }
}
