/*
 * Handles the inherited native library step's action by opening a directory entry dialog and, if
 * the dialog returns an entry, selecting that entry's location as a file.
 */
package com.install4j.associations;

import com.melmedor.b.settings.FileLocation;
import com.melmedor.wizard.steps.NativeLibPage;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import java.io.File;

public class NativeLibraryDirectoryDialog extends NativeLibPage {
    private NativeLibraryDirectoryPage directoryPage;

    public NativeLibraryDirectoryDialog(LauncherWizard wizard) {
        super(wizard);
    }

    @Override
    protected boolean performAction() {
        // The entry dialog is created on first use and reused on later calls.
        if (directoryPage == null) {
            this.directoryPage = new NativeLibraryDirectoryPage(getDialogOwner(), this);
        }
        // showDialog's result is cast to FileLocation, which matches the only entry type the entry
        // dialog offers.
        FileLocation entry = (FileLocation) directoryPage.showDialog();
        if (entry != null) {
            setSelectedFile(new File(entry.getLocation(false)));
        }
        // Returns true whether or not an entry was chosen.
        return true;
    }

}
