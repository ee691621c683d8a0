package com.install4j.filechooser;

import com.install4j.runtime.filechooser.FileChooser;
import com.install4j.ui.MainFrame;

import java.awt.Component;
import java.io.File;

/**
 * A {@link FileChooser} that picks a file from the distribution tree of the project instead of
 * the file system. The selected file is relative to the installation directory, e.g.
 * {@code lib/app.jar}.
 * <p>
 * The tree panel is kept for the life of the adapter; its filter, hidden-entry flag and file set
 * are configured through {@link #getFileTreePanel()} before each use.
 */
public class FileChooserAdapter extends FileChooser {

    private final MainFrame frame;
    private final FileTreePanel fileTreePanel;
    private Component parentComponent;
    private String dialogTitle = "Choose File in Distribution Tree";
    private File selectedFile;

    public FileChooserAdapter(MainFrame frame) {
        this.frame = frame;
        fileTreePanel = new FileTreePanel(frame, "Files in distribution tree:", true, false);
    }

    public FileTreePanel getFileTreePanel() {
        return fileTreePanel;
    }

    public MainFrame getFrame() {
        return frame;
    }

    public void setParentComponent(Component parentComponent) {
        this.parentComponent = parentComponent;
    }

    public void setDialogTitle(String dialogTitle) {
        if (dialogTitle != null) {
            this.dialogTitle = dialogTitle;
        }
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    /**
     * Shows the distribution tree. Only a file can be confirmed, not a directory.
     *
     * @return whether a file was chosen
     */
    public boolean select() {
        fileTreePanel.setIncludeFiles(true);
        boolean chosen = TreeChooserDialog.show(parentComponent, fileTreePanel, dialogTitle,
                panel -> panel.getSelectedNode() != null && !panel.isDirectorySelected(),
                "Please select a file.");
        selectedFile = chosen ? fileTreePanel.getSelectedFile() : null;
        return chosen;
    }

    /**
     * The chosen file relative to the installation directory, null after cancel.
     */
    public File getSelectedFile() {
        return selectedFile;
    }

    public File[] getSelectedFiles() {
        return selectedFile == null ? new File[0] : new File[] {selectedFile};
    }
}
