/*
 * Base dialog for editing one start-menu entry that has a display name and an icon file.
 * Subclasses add fields and extend setupControls, setConfig, validateInput and saveConfig, calling
 * the super version first. setConfig must run before OK is pressed, because doOk, saveConfig and
 * the duplicate-name check all use the config and parent folder it stores. On OK, the name is
 * checked for emptiness and then for clashes with siblings in the parent folder; only when both
 * pass does saveConfig compare each field with the stored value, raise the modified flag on any
 * difference and write the values back. isModified then tells the caller whether anything changed.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.Dialogs;
import com.install4j.api.beans.ExternalFile;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.FolderNode;
import com.install4j.definitiontree.NamedNode;
import com.install4j.dialog.FileChooserButtons;
import com.install4j.dialog.FileChooserDialogs;
import com.install4j.dialog.FileChooserHandler;
import com.install4j.runtime.beans.screens.components.ProgramGroupWithIconConfig;
import com.install4j.ui.MainFrame;
import com.melmedor.ui.config.ExecutableConfigPanel;
import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.w.UndoableTextField;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class ProgramGroupEntryDialog<C extends ProgramGroupWithIconConfig> extends BaseDialog2 {
    private static final int FRAME_WIDTH = 400;
    /**
     * Component names given to the two base text fields via setName in setupControls.
     */
    public static final String DISPLAY_NAME_TEXT_FIELD_NAME = "displayNameTextField";
    public static final String ICON_TEXT_FIELD_NAME = "iconTextField";

    private ProgramGroupDefinitionTree definitionTree;
    private C config;
    private FolderNode parentNode;
    private JTextField txtName;
    private JTextField txtIcon;

    /**
     * Cleared by setConfig and set only through modified(), so after OK it reports whether any
     * compared field differed from the config.
     */
    private boolean modified;

    /**
     * The tree is stored before initDialog so that getFrame, which wrapTextField relies on, has a
     * tree to ask while controls are built.
     */
    public ProgramGroupEntryDialog(ProgramGroupDefinitionTree tree) {
        super(tree.getFrame());
        definitionTree = tree;
        initDialog();
    }

    public boolean isModified() {
        return modified;
    }

    protected ProgramGroupDefinitionTree getDefinitionTree() {
        return definitionTree;
    }

    protected JTextField getNameTextField() {
        return txtName;
    }

    protected JTextField getIconTextField() {
        return txtIcon;
    }

    /**
     * Creates the name and icon fields; subclass overrides call this first and then create their
     * own controls.
     */
    protected void setupControls() {
        super.setupControls();
        txtName = new UndoableTextField();
        txtName.setName(DISPLAY_NAME_TEXT_FIELD_NAME);
        txtIcon = new UndoableTextField();
        txtIcon.setName(ICON_TEXT_FIELD_NAME);
    }

    /**
     * Flags the field to offer installer runtime variables and returns the frame's variable-button
     * wrapper, which is the component callers add to the layout instead of the bare field.
     */
    protected JComponent wrapTextField(JTextField textField) {
        textField.putClientProperty("showInstallerRuntimeVariables", Boolean.TRUE);
        return getFrame().createVariableButton(textField);
    }

    /**
     * Puts the wrapped field into a panel with a chooser button; the handler supplies the file
     * that is picked.
     */
    protected JPanel createFileChooserButton(JTextField textField, FileChooserHandler handler) {
        return FileChooserButtons.createPanelFor(wrapTextField(textField), textField, handler, null);
    }

    protected int getFrameWidth() {
        return FRAME_WIDTH;
    }

    protected int getFrameHeight() {
        return -1;
    }

    /**
     * Resets the modified flag for the new edit and loads the simple name; a null icon file shows
     * as an empty field.
     */
    public void setConfig(C config, FolderNode parentNode) {
        modified = false;
        this.config = config;
        this.parentNode = parentNode;
        txtName.setText(config.getSimpleName());
        txtIcon.setText(fileToString(config.getIconFile()));
    }

    /**
     * If validation fails, nothing is saved and the base OK handling is skipped, so the dialog
     * keeps the user's input.
     */
    protected void doOk() {
        if (validateInput()) {
            saveConfig(config);
            super.doOk();
        }
    }

    /**
     * Each checkModified call must come before the matching setter, because it compares the field
     * with the config's current value and would see no change once the new value is written.
     */
    protected void saveConfig(C config) {
        checkModified(txtName, config.getSimpleName());
        checkModified(txtIcon, config.getIconFile());

        config.setName(txtName.getText().trim());
        // A blank icon field stores null rather than an empty path.
        config.setIconFile(stringToExternalFile(txtIcon.getText()));
    }

    /**
     * The empty check comes first, so a blank name never reaches the duplicate search; each
     * failing check shows its own warning and focuses the name field.
     */
    protected boolean validateInput() {
        if (checkEmpty(txtName, "display name")) {
            return false;
        }
        return !checkNameExists();
    }

    protected void checkModified(JTextField control, String oldValue) {
        // Compares trimmed text, so "  App " against a stored "App" does not count as a change.
        if (!control.getText().trim().equals(oldValue)) {
            modified();
        }
    }

    protected void checkModified(JTextField control, File oldValue) {
        // A blank field becomes a File with an empty path, which equals(File, File) treats like a
        // null icon, so clearing an already-empty icon is no change.
        if (!equals(new File(control.getText()), oldValue)) {
            modified();
        }
    }

    protected void checkModified(JCheckBox control, boolean oldValue) {
        if (control.isSelected() != oldValue) {
            modified();
        }
    }

    private void modified() {
        modified = true;
    }

    /**
     * Returns true when the field is blank, that is, when the check fails.
     */
    protected boolean checkEmpty(JTextField textField, String name) {
        if (textField.getText().trim().isEmpty()) {
            Dialogs.showInfoDialog(this, "The " + name + " must not be empty.", null, JOptionPane.WARNING_MESSAGE);
            textField.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive comparison of the trimmed name against every named child of the parent
     * folder, launcher and folder nodes included.
     */
    private boolean checkNameExists() {
        String name = txtName.getText().trim();
        int max = parentNode.getChildCount();
        for (int i = 0; i < max; i++) {
            ConfigTreeNode child = (ConfigTreeNode) parentNode.getChildAt(i);
            // Skips the node holding this very config (identity check), so keeping an entry's own
            // name is not a clash.
            if (child instanceof ProgramGroupFileNode && ((ProgramGroupFileNode) child).getConfig() == this.config) {
                continue;
            }
            if (child instanceof NamedNode) {
                if (((NamedNode) child).getName().equals(name)) {
                    Dialogs.showInfoDialog(this, "This name is already defined in the same folder.", null, JOptionPane.WARNING_MESSAGE);
                    txtName.requestFocus();
                    return true;
                }
            }
        }
        return false;
    }

    protected String fileToString(File config) {
        return config == null ? "" : config.getPath();
    }

    /**
     * Blank text gives null; otherwise the untrimmed text becomes the path.
     */
    protected File stringToFile(String text) {
        return text.trim().isEmpty() ? null : new File(text);
    }

    protected ExternalFile stringToExternalFile(String text) {
        return text.trim().isEmpty() ? null : new ExternalFile(text);
    }

    /**
     * Null and empty-path files count as equal to each other: null and new File("") give true,
     * while null and new File("a") give false.
     */
    protected boolean equals(File f1, File f2) {
        if (f1 == null || f2 == null) {
            return (f1 == null || f1.getPath().isEmpty()) && (f2 == null || f2.getPath().isEmpty());
        } else {
            return f1.equals(f2);
        }
    }

    protected MainFrame getFrame() {
        return definitionTree.getFrame();
    }

    /**
     * Chooser handler for the icon field that opens an icon-file dialog; creating a new file is
     * not offered.
     */
    protected class IconFileChooserProvider implements FileChooserHandler {
        public File chooseFile(ActionEvent event) {
            return FileChooserDialogs.showOpenFile(ProgramGroupEntryDialog.this, getFrame(), "Choose icon file", ExecutableConfigPanel.ICON_EXTENSIONS, "Icon files");
        }

        public File newFile(ActionEvent event) {
            throw new UnsupportedOperationException();
        }
    }
}
