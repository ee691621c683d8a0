/*
 * Gives the localization file cell editor open and save dialogs for resource bundle files, both
 * limited to the same extensions.
 */
package com.install4j.searchsequence.language;

import com.install4j.ui.MainFrame;
import com.install4j.dialog.FileChooserDialogs;
import com.install4j.dialog.FileChooserHandler;

import java.awt.event.ActionEvent;
import java.io.File;

public class ResourceBundleFileChooser implements FileChooserHandler {

    /**
     * Shared by both dialogs as the accepted file extensions.
     */
    private static final String[] EXTENSIONS = {"properties", "utf8"};

    private MainFrame owner;

    public ResourceBundleFileChooser(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public File chooseFile(ActionEvent e) {
        return FileChooserDialogs.showOpenFile(owner, owner, "Choose resource bundle file", EXTENSIONS, "Resource bundles");
    }

    @Override
    public File newFile(ActionEvent e) {
        return FileChooserDialogs.showSaveFile(owner, owner, "New resource bundle file", EXTENSIONS, "Resource bundles", "utf8");
    }
}
