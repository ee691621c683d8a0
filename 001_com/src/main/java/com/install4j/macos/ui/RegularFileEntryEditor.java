/*
 * Editor for a regular file entry. It takes the source file chooser field from
 * FileChooserEntryPanel and adds a name inside the DMG, an optional file mode and optional icon
 * coordinates. afterLayout adds these extra rows after the base layout. loadConfig, saveConfig,
 * clear and validateEntry read those rows, so they need afterLayout to have run. All values move
 * to and from a FileEntry, which also serves as the IconLocation of the coordinates panel.
 */
package com.install4j.macos.ui;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.ui.variables.editor.FileChooserEntryPanel;
import com.install4j.config.entries.FileEntry;
import com.install4j.dialog.DefaultAccessRights;
import com.install4j.dialog.UnixModeEditor;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class RegularFileEntryEditor extends FileChooserEntryPanel {

    private JTextField dmgNameField;
    private JCheckBox overrideModeBox;
    /**
     * Its enabled state is linked to overrideModeBox through BorderUtils.linkEnabled in
     * afterLayout.
     */
    private UnixModeEditor fileModeSelector;
    private IconCoordinatesPanel coordinatesPanel;

    public RegularFileEntryEditor() {
        super("File:", "Adds a regular file to the DMG next to the installer or the application bundle. " +
                "The name in the DMG can include a folder structure, like <tt>.background/image.png</tt>.");
    }

    @Override
    protected String[] getExtensions() {
        return ALL_EXTENSIONS;
    }

    @Override
    protected String getExtensionDescription() {
        return "All files";
    }

    @Override
    protected String getChooserTitle() {
        return "Select a file";
    }

    @Override
    public boolean validateEntry() {
        // The checks run in order and stop at the first failure: source, DMG name, then the mode
        // only when the override box is ticked, then the coordinates, which always pass.
        return checkFieldNotEmpty(getTextField(), "a file")
                && checkFieldNotEmpty(dmgNameField, "a file name for the location in the DMG")
                && (!overrideModeBox.isSelected() || fileModeSelector.validateInput())
                && coordinatesPanel.isValid();
    }

    @Override
    protected void afterLayout() {
        super.afterLayout();

        overrideModeBox = new JCheckBox("Override default file mode:");
        fileModeSelector = BorderUtils.linkEnabled(new UnixModeEditor(DefaultAccessRights.FILE), overrideModeBox);

        dmgNameField = new UndoableTextField();
        add(new JLabel("Name in DMG:"), "newline");
        add(getEditor().getVariableSupport().createVariableButton(dmgNameField), "growx");

        add(overrideModeBox, "newline");
        add(fileModeSelector);

        // true means the coordinates come with their own check box, which clear leaves unticked.
        coordinatesPanel = new IconCoordinatesPanel(true);
        coordinatesPanel.layoutPanel(this);
    }

    @Override
    public RootedConfig createConfig(@NotNull TransformableConfig root) {
        return new FileEntry(root);
    }

    @Override
    public void loadConfig(@NotNull RootedConfig config) {
        FileEntry regularFileEntry = (FileEntry) config;
        getTextField().setText(regularFileEntry.getSource(false));
        dmgNameField.setText(regularFileEntry.getDmgName(false));
        overrideModeBox.setSelected(regularFileEntry.isOverrideMode());
        // The mode text is loaded and saved even when the override is off, so it survives
        // switching the box off and on again.
        fileModeSelector.setText(regularFileEntry.getMode());
        coordinatesPanel.loadValues(regularFileEntry);
    }

    @Override
    public void clear() {
        super.clear();
        dmgNameField.setText("");
        overrideModeBox.setSelected(false);
        // A cleared entry gets mode text "644", override off, and cleared coordinates at 0, 0.
        fileModeSelector.setText("644");
        coordinatesPanel.resetValues();
    }

    @Override
    public void saveConfig(@NotNull RootedConfig config) {
        FileEntry regularFileEntry = (FileEntry) config;
        // Both names are trimmed, and the mode text is stored as the editor returns it.
        regularFileEntry.setDmgName(dmgNameField.getText().trim());
        regularFileEntry.setSource(getTextField().getText().trim());
        regularFileEntry.setOverrideMode(overrideModeBox.isSelected());
        regularFileEntry.setMode(fileModeSelector.getText());
        coordinatesPanel.saveValues(regularFileEntry);
    }
}
