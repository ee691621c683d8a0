/*
 * Limits the chooser to files and adds the open-or-save mode, multi-selection, file filters and a
 * preselected file. All of these are applied in configure when select runs, so they can be chained
 * in any order before it. The access mode picks between the open and save dialogs only when no
 * approve button text is set.
 */
package com.install4j.runtime.filechooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Chooses one or several files to open or a file to save.
 */
public class FileChooser extends AbstractFileSystemChooser<FileChooser> {
    /**
     * OPEN by default, so an unconfigured chooser shows an open dialog.
     */
    private FileAccessMode fileAccessMode = FileAccessMode.OPEN;
    private boolean multiple;
    private File defaultSelectedFile;
    private final List<FileFilter> fileFilters = new ArrayList<>();

    public static FileChooser create() {
        return new FileChooser();
    }

    public FileChooser fileAccessMode(FileAccessMode fileAccessMode) {
        this.fileAccessMode = fileAccessMode;
        return this;
    }

    public FileChooser multiple(boolean multiple) {
        this.multiple = multiple;
        return this;
    }

    public FileChooser defaultSelectedFile(File defaultSelectedFile) {
        this.defaultSelectedFile = defaultSelectedFile;
        return this;
    }

    public FileChooser addFileFilter(FileFilter fileFilter) {
        // Null filters are skipped without error.
        if (fileFilter != null) {
            fileFilters.add(fileFilter);
        }
        return this;
    }

    @Override
    protected boolean isOpenDialog() {
        return fileAccessMode == FileAccessMode.OPEN;
    }

    @Override
    protected void configure(JFileChooser chooser) {
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // When this is on, select reads the array of selected files instead of the single file.
        chooser.setMultiSelectionEnabled(multiple);
        for (FileFilter fileFilter : fileFilters) {
            chooser.addChoosableFileFilter(fileFilter);
        }
        // Filters are offered in the order added and the first one becomes active; without filters
        // the chooser keeps its default filter.
        if (!fileFilters.isEmpty()) {
            chooser.setFileFilter(fileFilters.get(0));
        }
        if (defaultSelectedFile != null) {
            // JFileChooser also moves to the preselected file's parent directory when it differs,
            // which takes precedence over currentDirectory.
            chooser.setSelectedFile(defaultSelectedFile);
        }
    }
}
