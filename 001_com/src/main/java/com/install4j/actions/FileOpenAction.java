/*
 * Base class for actions that let the user pick a project file and open it in the main frame.
 * Subclasses supply the name, description, icons, starting directory and the place where the
 * chosen directory is stored. actionPerformed shows a chooser filtered to project files, saves the
 * chosen file's parent directory, then opens the file.
 */
package com.install4j.actions;

import com.welneria.internal.gui.ToolBarAction;
import com.install4j.runtime.filechooser.FileChooser;
import com.install4j.ui.MainFrame;
import com.install4j.ui.ProjectFileFilter;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;

public abstract class FileOpenAction extends ToolBarAction {
    private MainFrame project;

    /**
     * The abstract getters are called from this constructor, before any subclass field is set, so
     * they must not depend on subclass instance state.
     */
    protected FileOpenAction(MainFrame project) {
        this.project = project;
        setLocalizedName(getActionName());
        putValue(SHORT_DESCRIPTION, getDescription());
        putValue(SMALL_ICON, getSmallIcon());
        Icon largeIcon = getLargeIcon();
        // A null large icon leaves the largeIcon key unset.
        if (largeIcon != null) {
            putValue("largeIcon", largeIcon);
        }
    }

    protected abstract Icon getLargeIcon();

    protected abstract Icon getSmallIcon();

    protected abstract String getDescription();

    protected abstract String getActionName();

    protected abstract File getInitialDirectory();

    protected abstract void setLastDirectory(String directory);

    protected MainFrame getProject() {
        return project;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        FileChooser fileChooser = FileChooser.create()
                .parent(project)
                .currentDirectory(getInitialDirectory())
                .addFileFilter(new ProjectFileFilter())
                .title("Open install4j project");
        // Cancelling the chooser does nothing, so no directory is stored and no project is opened.
        if (fileChooser.select()) {
            File selectedFile = fileChooser.getSelectedFile();
            // Runs before the project opens, so the directory is saved even if opening the file
            // fails.
            setLastDirectory(selectedFile.getParent());
            project.openProject(selectedFile.getPath());
        }
    }
}
