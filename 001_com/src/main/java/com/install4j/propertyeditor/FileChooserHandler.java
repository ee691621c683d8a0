/*
 * Handles file-chooser button actions for property editors, configured by the clicked property's
 * ContentTypeOption. The property comes from setCurrentProperty if one was set, and otherwise from
 * the button's PROPERTY_KEY client property. For INTERNAL_OR_EXTERNAL storage, a reused
 * FileModeDialog first asks which mode to use. External picks use plain choosers and pass the
 * first file's parent directory to setProjectFile. Other picks from that dialog are returned with
 * a content-directory variable prefix. Cancelling returns an empty collection, or null from the
 * single-file methods.
 */
package com.install4j.propertyeditor;

import com.install4j.dialog.FileChooserDialogs;
import com.install4j.dialog.TypedMultiFileChooserHandler;
import com.install4j.runtime.filechooser.DirectoryChooser;
import com.install4j.runtime.filechooser.FileChooser;
import com.install4j.runtime.filechooser.FileSystemChooserType;
import com.install4j.ui.MainFrame;
import com.jidesoft.grid.Property;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class FileChooserHandler implements TypedMultiFileChooserHandler {

    public static final String PROPERTY_KEY = "property";

    private MainFrame runtimeContext;
    private Window parentWindow;
    private Property currentProperty;
    private FileModeDialog sourceChooserDialog;

    public FileChooserHandler(MainFrame runtimeContext, Window parentWindow) {
        this.runtimeContext = runtimeContext;
        this.parentWindow = parentWindow;
    }

    public void setCurrentProperty(Property currentProperty) {
        this.currentProperty = currentProperty;
    }

    @Override
    public File chooseFile(ActionEvent e) {
        // A display order of 1 opens the directory chooser. Any other value opens the file
        // chooser.
        if (getContentTypeOption(e).getDisplayOrder() == 1) {
            return chooseFile(e, FileSystemChooserType.DIRECTORIES);
        }

        return chooseFile(e, FileSystemChooserType.FILES);
    }

    @Override
    public File chooseFile(ActionEvent e, FileSystemChooserType type) {
        Collection<File> files = chooseFilesInternal(e, type, false);
        // Returns the first chosen file, or null if nothing was chosen or the mode dialog was
        // canceled.
        return files.isEmpty() ? null : files.iterator().next();
    }

    @Override
    public Collection<File> getSelectedFilesWithType(ActionEvent e, FileSystemChooserType type) {
        return chooseFilesInternal(e, type, true);
    }

    @NotNull
    private Collection<File> chooseFilesInternal(ActionEvent e, FileSystemChooserType type, boolean multi) {
        ContentTypeOption option = getContentTypeOption(e);
        FileStorageMode storageMode = option.getStorageMode();
        FileStorageMode choosenStorageMode;
        if (storageMode == FileStorageMode.INTERNAL_OR_EXTERNAL) {
            // The mode dialog is created on first need and kept, so later calls show the same
            // instance again.
            if (sourceChooserDialog == null) {
                sourceChooserDialog = new FileModeDialog(parentWindow);
            }
            sourceChooserDialog.setVisible(true);
            // Canceling the mode dialog returns before any chooser is opened.
            if (sourceChooserDialog.isCanceled()) {
                return Collections.emptyList();
            }
            choosenStorageMode = sourceChooserDialog.getSelectedMode();
        } else {
            choosenStorageMode = storageMode;
        }

        Collection<File> files = chooseByType(type, option, choosenStorageMode, e, multi);
        if (!files.isEmpty()) {
            if (choosenStorageMode == FileStorageMode.EXTERNAL) {
                // Only the first file's parent is passed on. getProjectFile is the start location
                // handed to later chooser dialogs.
                runtimeContext.setProjectFile(files.iterator().next().getParentFile());
            } else if (storageMode == FileStorageMode.INTERNAL_OR_EXTERNAL) {
                // The prefix is added only when the user picked a non-external mode in the dialog.
                // A plain INTERNAL storage mode returns its paths unchanged. For example,
                // lib/a.jar becomes ${installer:sys.contentDir} + separator + lib/a.jar, while a
                // path that already starts with ${installer: is kept as is.
                return files.stream().map(file -> {
                    String path = file.getPath();
                    if (path.startsWith("${installer:")) {
                        return file;
                    } else {
                        return new File("${installer:sys.contentDir}" + File.separator + path);
                    }
                }).toList();
            }
        }

        return files;
    }

    @Override
    public File newFile(ActionEvent e) {
        Property property = getProperty(e);
        ContentTypeOption option = (ContentTypeOption) property.getEditorContext();
        String[] extensions = option.getExtensions();
        File result = FileChooserDialogs.chooseNewFile(parentWindow, runtimeContext.getProjectFile(), "New " + property.getDisplayName(), extensions, option.getDescription(), null, "Create", true);
        if (result != null) {
            String name = result.getName();
            // An extension is added only when the name has no dot, an extension list exists and is
            // non-empty, and the first extension does not start with "*". For example, "setup"
            // with the extensions {"xml"} becomes "setup.xml", while "setup.cfg" or a first
            // extension of "*.xml" leaves the name as it is.
            if (!name.contains(".") && extensions != null && extensions.length > 0 && !extensions[0].startsWith("*")) {
                result = new File(result.getParentFile(), name + "." + extensions[0]);
            }
        }

        return result;
    }

    @Override
    public boolean isDirectoryOrFile(ActionEvent e) {
        // Only a display order of 2 reports that both files and directories may be chosen.
        return getContentTypeOption(e).getDisplayOrder() == 2;
    }

    private Collection<File> chooseByType(FileSystemChooserType type, ContentTypeOption option, FileStorageMode choosenStorageMode, ActionEvent e, boolean multi) {
        Property property = getProperty(e);
        switch (type) {
            case FILES:
                FileChooser fileChooser;
                // EXTERNAL mode uses a plain FileChooser. Other modes use the chooser from the
                // runtime context.
                if (choosenStorageMode == FileStorageMode.EXTERNAL) {
                    fileChooser = FileChooser.create();
                } else {
                    fileChooser = runtimeContext.createFileChooser(false);
                }
                // Multi-selection applies only to files. The directory branch always yields at
                // most one entry.
                if (multi) {
                    return FileChooserDialogs.chooseFiles(parentWindow, runtimeContext.getProjectFile(), "Choose " + property.getDisplayName(), option.getExtensions(), option.getDescription(), fileChooser, null);
                } else {
                    return toFileCollection(FileChooserDialogs.chooseFile(parentWindow, runtimeContext.getProjectFile(), "Choose " + property.getDisplayName(), option.getExtensions(), option.getDescription(), fileChooser, null));
                }
            case DIRECTORIES:
                DirectoryChooser directoryChooser;
                if (choosenStorageMode == FileStorageMode.EXTERNAL) {
                    directoryChooser = DirectoryChooser.create();
                } else {
                    directoryChooser = runtimeContext.createDirectoryChooser(false);
                }
                return toFileCollection(FileChooserDialogs.chooseDirectory(parentWindow, runtimeContext.getProjectFile(), "Choose " + property.getDisplayName(), directoryChooser));

            default:
                // Any other chooser type throws, with the constant's name as the message.
                throw new RuntimeException(type.name());
        }
    }

    @NotNull
    private static Collection<File> toFileCollection(File file) {
        return file == null ? Collections.emptyList() : Collections.singletonList(file);
    }


    private ContentTypeOption getContentTypeOption(ActionEvent e) {
        return (ContentTypeOption) getProperty(e).getEditorContext();
    }

    private Property getProperty(ActionEvent e) {
        // The event source must be a JComponent. The cast happens even when currentProperty is
        // set.
        JComponent button = (JComponent) e.getSource();
        Property property = currentProperty;
        if (property == null) {
            property = (Property) button.getClientProperty(PROPERTY_KEY);
        }
        return property;
    }
}
