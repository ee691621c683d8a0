/*
 * Entry panel for a directory whose archives are scanned. It creates a ScanDirectoryEntry config,
 * requires a non-empty field, and reuses the label and help text of the plain directory panel.
 */
package com.install4j.customcode;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.ui.variables.editor.DirectoryEntryPanel;
import com.install4j.config.beans.CustomCodeConfig;

import org.jetbrains.annotations.NotNull;

public class ScanDirectoryEntryType extends DirectoryEntryPanel {

    public ScanDirectoryEntryType() {
        super("Directory:", "Add the specified directory to a special custom code jar file for the installer. All files in the directory will be added recursively.");
    }

    @Override
    public RootedConfig createConfig(@NotNull TransformableConfig config) {
        // CustomCodeListDialog expands such an entry into one archive classpath entry for each
        // file that getFiles returns.
        return new CustomCodeConfig.ScanDirectoryEntry(config);
    }

    @Override
    public boolean validateEntry() {
        return checkFieldNotEmpty(getTextField(), "a directory that contains archives");
    }

    @Override
    protected String getChooserTitle() {
        return "Choose directory with archives";
    }
}
