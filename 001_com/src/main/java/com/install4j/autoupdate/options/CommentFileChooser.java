/*
 * Provides the comment-files dialog with open and save choosers that are limited to HTML and text
 * files and parented on the given component and main frame.
 */
package com.install4j.autoupdate.options;

import com.install4j.ui.MainFrame;
import com.install4j.dialog.FileChooserDialogs;
import com.install4j.dialog.FileChooserHandler;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JComponent;

public class CommentFileChooser implements FileChooserHandler {
    /**
     * Extensions shared by the open chooser and the save chooser.
     */
    private static final String[] FILE_EXTENSIONS = new String[]{"html", "htm", "txt"};

    private JComponent parent;
    private MainFrame owner;

    public CommentFileChooser(JComponent parent, MainFrame owner) {
        this.parent = parent;
        this.owner = owner;
    }

    @Override
    public File chooseFile(ActionEvent e) {
        // The action event is not used; the chooser depends only on the parent and the owner given
        // at construction.
        return FileChooserDialogs.showOpenFile(parent, owner, "Choose file for comment text", FILE_EXTENSIONS, "HTML and text files");
    }

    @Override
    public File newFile(ActionEvent e) {
        // The save chooser receives html as an extra final argument that the open chooser does not
        // get.
        return FileChooserDialogs.showSaveFile(parent, owner, "New file for comment text", FILE_EXTENSIONS, "HTML and text files", "html");
    }
}
