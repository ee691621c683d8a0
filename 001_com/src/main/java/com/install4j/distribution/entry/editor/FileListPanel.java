/*
 * Maintains the file list shown by SelectFilesPage, built on the FileSelector base. Files are
 * added by browsing, by typing a path into a PathInputDialog, or by parsing the clipboard after a
 * yes/no confirmation. The selected entry can be edited through the same path dialog. The panel
 * also acts as the validator for those path dialogs and rejects blank text. The project file held
 * in the editor's configuration is the browse start location, and onFileSelected writes a new
 * location back there.
 */
package com.install4j.distribution.entry.editor;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.InputDialog;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.welneria.internal.gui.selector2.FileSelector;
import com.install4j.Dialogs;
import com.install4j.ide.files.components.PathInputDialog;
import com.install4j.designer.tree.FilesPanel;
import com.install4j.runtime.filechooser.FileSystemChooserType;
import com.install4j.runtime.filechooser.MultiFileFilter;

import java.io.File;

import javax.swing.JList;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class FileListPanel extends FileSelector implements InputDialog.InputValidator {

    private SelectFilesPage owner;

    public FileListPanel(SelectFilesPage owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public boolean hasAddPopupMenu() {
        return true;
    }

    @Override
    protected void buildAddPopupMenu(JPopupMenu menu) {
        // The add popup has two entries: browsing goes through doAdd, manual entry through
        // addManualEntry.
        menu.add("Browse for file").addActionListener((e) -> {
            doAdd();
        });
        menu.add("Manual entry").addActionListener((e) -> {
            addManualEntry();
        });
    }

    @Override
    protected MultiFileFilter getFileFilter() {
        return null;
    }

    @Override
    public String getItemName(boolean plural) {
        return plural ? "files" : "file";
    }

    @Override
    @NotNull
    protected String getNonLocalizedAddActionDescription() {
        return "Add one or multiple files";
    }

    @Override
    protected FileSystemChooserType getChooserType() {
        return FileSystemChooserType.FILES;
    }

    @Override
    protected String getDialogTitle() {
        return "files";
    }

    @Override
    protected File getCurrentDirectory() {
        // The start location and the location stored by onFileSelected are the same config value,
        // so consecutive browses share it.
        return owner.getEditor().getConfig().getProjectFile();
    }

    @Override
    protected void onFileSelected(File parentFile) {
        owner.getEditor().getConfig().setProjectFile(parentFile);
    }

    @Override
    protected QuickSearchRenderer createCellRenderer() {
        return new FileCellRenderer();
    }

    @Override
    @Nls
    public String getPasteDescription() {
        return "Copy file list from clipboard";
    }

    @Override
    public boolean pasteFromClipboard() {
        boolean success = false;
        // The clipboard is only read after the user answers YES; on NO the method returns false
        // without touching the list.
        if (Dialogs.showEnumDialog(getParentComponent(), "Parse clipboard", "Do you want to try to parse a file list from the system clipboard?", Answer.YES, Answer.NO, 3).isYes()) {
            success = super.pasteFromClipboard();
            // A failed parse is reported to the user here, and false is returned.
            if (!success) {
                Dialogs.showInfoDialog(getParentComponent(), "No class path entries found", "No valid file that is not already contained in the list\ncould be found on the system clipboard.", 0);
            }
        }
        return success;
    }

    @Override
    public void doAdd() {
        // The parent component is set before the base add runs, so the chooser opens over the
        // owning page's dialog.
        setParentComponent(owner.getDialogParent());
        super.doAdd();
    }

    @Override
    protected boolean isEditSupported() {
        return true;
    }

    @Override
    protected void doEdit() {
        FilesPanel editor = owner.getEditor();
        editor.getDialogParent();

        // Only the first selected element is edited, and the new path replaces the element at the
        // first selected index.
        String oldFilePath = getSelectedElements().getFirst().getPath();
        String newFilePath = new PathInputDialog(editor.getDialogParent()).setMessage("File path:").setTitleText("Edit File").setText(oldFilePath).setConfig(editor.getConfig()).setValidator(this).showDialog();

        // A cancelled dialog (null) or an unchanged path leaves the list alone and does not call
        // modified().
        if (newFilePath == null || oldFilePath.equals(newFilePath))
            return;
        setElementAt(new File(newFilePath), getSelectedIndices()[0]);
        modified();
    }

    @Override
    public boolean isValidInputText(String text, InputDialog dialog) {
        // Whitespace-only input such as "   " trims to empty and is refused with an info dialog.
        if (text.trim().isEmpty()) {
            Dialogs.showInfoDialog(dialog, "The name must not be empty", null, 0);
            return false;
        }
        return true;
    }

    private static class FileCellRenderer extends QuickSearchListCellRenderer {

        @Override
        protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.customizeStyledLabel(list, value, index, isSelected, cellHasFocus);
            // Opaque only when selected, so the selection background is painted while unselected
            // cells let the list background show through.
            setOpaque(isSelected);
            setIcon(Icons.FILE);
        }
    }

    private void addManualEntry() {
        FilesPanel editor = owner.getEditor();
        editor.getDialogParent();

        String path = new PathInputDialog(editor.getDialogParent()).setMessage("Please enter a new file:").setTitleText("New File").setConfig(editor.getConfig()).setValidator(this).showDialog();

        if (path == null)
            return;

        File file = new File(path);
        // File.equals compares abstract pathnames, so typing a path that is already listed adds
        // nothing and shows no message.
        if (!getElementsInternal().contains(file)) {
            addElement(file);
            // The newly added file becomes the selection.
            selectLast();
        }
    }
}
