/*
 * Dialog that wraps a FileListEditor so that a list of files can be edited and returned.
 * chooseFiles or setFilePaths load the editor and store the loaded array in files as a baseline.
 * On cancel, the current rows are compared with that baseline so the user is asked before changes
 * are discarded. On OK, any cell edit in progress must commit before the dialog closes.
 */
package com.install4j.editor.files;

import com.welneria.internal.gui.BaseDialog2;
import com.install4j.Dialogs;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.FileChooserHandler;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MultipleFilesDialog extends BaseDialog2 {
    private static final int FRAME_WIDTH = 500;
    private static final int FRAME_HEIGHT = 400;

    private String title;

    private FileChooserHandler configuration;
    private AbstractFileListEditor fileEditor;
    private MainFrame context;
    /**
     * Baseline of the list as it was loaded, which doCancel compares against.
     */
    private File[] files;

    public MultipleFilesDialog(String title, FileChooserHandler configuration, MainFrame context, Window parent) {
        super(parent);
        this.title = title;
        this.configuration = configuration;
        this.context = context;
        initDialog();
    }

    /**
     * Returns null when the dialog was cancelled, otherwise the edited files; an empty list gives
     * an empty array, not null.
     */
    public File[] chooseFiles(File[] files) {
        this.files = files;
        fileEditor.setFiles(files);
        setVisible(true);
        if (isCanceled())
            return null;
        return fileEditor.getFiles();
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // The MainFrame context serves as the editor's VariableButtonFactory.
        fileEditor = new FileListEditor(context, configuration);
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel result = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[grow]"));
        result.add(fileEditor, "grow");
        return result;
    }

    @Override
    protected int getFrameWidth() {
        return FRAME_WIDTH;
    }

    @Override
    protected int getFrameHeight() {
        return FRAME_HEIGHT;
    }

    public void setFilePaths(List<String> filePaths) {
        // Stores the converted array as the discard-check baseline, as chooseFiles does.
        files = filePaths.stream().map(File::new).toArray(File[]::new);
        fileEditor.setFiles(files);
    }

    public List<String> getFilePaths() {
        return Arrays.stream(fileEditor.getFiles()).map(File::getPath).collect(Collectors.toList());
    }

    @Override
    protected void doOk() {
        // If the active cell edit cannot be committed, the dialog stays open.
        if (!fileEditor.stopCellEditing()) {
            return;
        }
        super.doOk();
    }

    @Override
    protected void doCancel() {
        // The pending edit is dropped first so that only committed rows are compared.
        // Arrays.equals compares elements in order with File.equals, so a reordered or changed
        // list asks for confirmation, and declining keeps the dialog open.
        fileEditor.cancelCellEditing();

        File[] currentFiles = fileEditor.getFiles();
        if (!Arrays.equals(files, currentFiles) && !Dialogs.confirmDiscard()) {
            return;
        }
        super.doCancel();
    }
}
