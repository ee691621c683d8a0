package com.install4j.filechooser;

import com.install4j.runtime.filechooser.DirectoryChooser;
import com.install4j.ui.MainFrame;

import java.awt.Component;
import java.io.File;

/**
 * A {@link DirectoryChooser} that picks a directory of the distribution tree instead of the file
 * system. The selected directory is relative to the installation directory, "." for the
 * installation directory itself.
 */
public class DirectoryChooserAdapter extends DirectoryChooser {

    private final MainFrame frame;
    private final FileTreePanel fileTreePanel;
    private Component parentComponent;
    private String dialogTitle = "Choose Directory in Distribution Tree";
    private File selectedDirectory;

    public DirectoryChooserAdapter(MainFrame frame) {
        this.frame = frame;
        fileTreePanel = new FileTreePanel(frame, "Directories in distribution tree:", true, false);
        fileTreePanel.setIncludeFiles(false);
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

    @Override
    public DirectoryChooser parent(Component parent) {
        setParentComponent(parent);
        return super.parent(parent);
    }

    @Override
    public DirectoryChooser title(String title) {
        setDialogTitle(title);
        return super.title(title);
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    /**
     * Shows the directories of the distribution tree. A file set node or the installation
     * directory counts as a directory.
     *
     * @return whether a directory was chosen
     */
    public boolean select() {
        fileTreePanel.setIncludeFiles(false);
        boolean chosen = TreeChooserDialog.show(parentComponent, fileTreePanel, dialogTitle,
                FileTreePanel::isDirectorySelected, "Please select a directory.");
        selectedDirectory = chosen ? fileTreePanel.getSelectedFile() : null;
        return chosen;
    }

    public File getSelectedDirectory() {
        return selectedDirectory;
    }

    public File getSelectedFile() {
        return selectedDirectory;
    }
}
