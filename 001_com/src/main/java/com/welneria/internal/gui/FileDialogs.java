/*
 * Opens Swing file and directory choosers whose filter parameter is loosely typed: a FileFilter is
 * installed on the chooser, and a File serves as the starting point when no start is given. create
 * builds and configures the chooser, choose sets the selection mode, adds an extension filter and
 * shows an open or save dialog, and the public methods pick the mode. Each returns the selected
 * file, or null when the dialog is not approved.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/** File and directory choosers with an optional extra filter, or a default directory in its place. */
public final class FileDialogs {
    private FileDialogs() {
    }

    /** accessory is shown beside the chooser when it is a JComponent. */
    public static File chooseFile(Component parent, File start, String title, String[] extensions, String description,
                                  Object filter, Object accessory) {
        // Uses files-only mode and an open dialog.
        return choose(parent, start, title, extensions, description, filter, false, false, accessory);
    }

    public static File chooseDirectory(Component parent, File start, String title, Object filter) {
        JFileChooser chooser = create(start, title, filter, null);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    static File choose(Component parent, File start, String title, String[] extensions, String description,
                       Object filter, boolean save, boolean directories) {
        return choose(parent, start, title, extensions, description, filter, save, directories, null);
    }

    private static File choose(Component parent, File start, String title, String[] extensions, String description,
                               Object filter, boolean save, boolean directories, Object accessory) {
        JFileChooser chooser = create(start, title, filter, accessory);
        // When directories are requested, files stay selectable too.
        chooser.setFileSelectionMode(directories ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY);
        // A given FileFilter wins, because the extension list becomes a filter only when no
        // FileFilter was passed. Leading dots are dropped, so {".xml", "txt"} gives a filter for
        // xml and txt, described as "xml, txt" unless a description is given.
        if (!(filter instanceof FileFilter) && extensions != null && extensions.length > 0) {
            String[] plain = new String[extensions.length];
            for (int i = 0; i < extensions.length; i++) {
                plain[i] = extensions[i].startsWith(".") ? extensions[i].substring(1) : extensions[i];
            }
            chooser.setFileFilter(new FileNameExtensionFilter(description != null ? description : String.join(", ", plain), plain));
        }
        int result = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private static JFileChooser create(File start, String title, Object filter, Object accessory) {
        JFileChooser chooser = new JFileChooser();
        // The File form of filter only fills in a missing start; an explicit start always takes
        // precedence.
        if (start == null && filter instanceof File defaultDirectory) {
            start = defaultDirectory;
        }
        if (start != null) {
            // A directory opens the chooser there, while a file is preselected, which also shows
            // its directory.
            if (start.isDirectory()) {
                chooser.setCurrentDirectory(start);
            } else {
                chooser.setSelectedFile(start);
            }
        }
        chooser.setDialogTitle(title);
        if (filter instanceof FileFilter fileFilter) {
            chooser.setFileFilter(fileFilter);
        }
        if (accessory instanceof javax.swing.JComponent component) {
            chooser.setAccessory(component);
        }
        return chooser;
    }
}
