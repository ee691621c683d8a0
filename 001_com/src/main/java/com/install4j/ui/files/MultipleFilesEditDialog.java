/*
 * Dialog that edits a File[] property value through a file list editor. setupControls builds the
 * FileChooserHandler and the FileListEditor. setProperty passes the property to the handler, and
 * setValue loads the files into the editor. On OK the edited list is written back, and the target
 * marked modified, only if it differs; on Cancel, changes are dropped, after a confirmation if any
 * were made.
 */
package com.install4j.ui.files;

import com.install4j.Dialogs;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.dialog.FrameProvider;
import com.install4j.editor.files.AbstractFileListEditor;
import com.install4j.editor.files.FileListEditor;
import com.install4j.propertyeditor.AbstractPropertyEditDialog;
import com.install4j.propertyeditor.FileChooserHandler;
import com.jidesoft.grid.Property;

import java.io.File;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MultipleFilesEditDialog extends AbstractPropertyEditDialog implements FrameProvider {
    private FileChooserHandler fileModel;
    private AbstractFileListEditor fileEditor;
    private final static int WIDTH = 500;
    private final static int HEIGHT = 400;

    public MultipleFilesEditDialog(ElementEditorPanel context) {
        super(context.getOwnerWindow(), context);
    }

    @Override
    protected String getTitleText() {
        return "Edit Files";
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // Both fields are created here, and createCenterPanel, setProperty, setValue and the OK
        // and Cancel handlers all read them, so this method has to run before any of those.
        fileModel = new FileChooserHandler(getFrame(), this);
        fileEditor = new FileListEditor(getTarget(), fileModel);
    }

    @Override
    protected JComponent createCenterPanel() {
        // No insets and a single growing column: the label row keeps its size while the editor row
        // takes the extra height.
        JPanel mainPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][grow]"));
        mainPanel.add(new JLabel("Files:"));
        mainPanel.add(fileEditor, "grow");
        return mainPanel;
    }

    @Override
    protected int getFrameWidth() {
        return WIDTH;
    }

    @Override
    protected int getFrameHeight() {
        return HEIGHT;
    }

    @Override
    protected String getDialogKey() {
        return "MultipleFilesEditDialog";
    }

    @Override
    public void setProperty(Property property) {
        super.setProperty(property);
        fileModel.setCurrentProperty(property);
    }

    @Override
    public void setValue(Object o) {
        super.setValue(o);
        // Reloads the editor from getEditedValue after the superclass has taken the new value.
        fileEditor.setFiles(getFiles());
    }

    private File[] getFiles() {
        return (File[]) getEditedValue();
    }

    @Override
    protected void doOk() {
        // If the editor cannot commit its current cell edit, the dialog stays open.
        if (!fileEditor.stopCellEditing()) return;
        File[] files = getFiles();
        File[] editedFiles = getEditedFiles();
        // Because an empty list is turned into null, an unset value combined with an emptied
        // editor compares equal, so nothing is written and the target is not marked modified.
        if (!Arrays.equals(files, editedFiles)) {
            setValue(editedFiles);
            getTarget().modified();
        }
        super.doOk();
    }

    private File[] getEditedFiles() {
        File[] f = fileEditor.getFiles();
        // Returns null for an empty list, so that no files is stored as null.
        if (f.length == 0) return null;
        return f;
    }

    @Override
    protected void doCancel() {
        // The pending cell edit is cancelled before the comparison, so the comparison uses the
        // editor's files without it.
        fileEditor.cancelCellEditing();
        File[] files = getFiles();
        File[] editedFiles = getEditedFiles();
        // unchanged edits close directly, changed ones only after confirmation
        if (Arrays.equals(files, editedFiles) || Dialogs.confirmDiscard()) {
            super.doCancel();
        }
    }
}
