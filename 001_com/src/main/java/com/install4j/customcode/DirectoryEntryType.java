/*
 * Entry panel for adding a directory whose files are packed into the custom code jar. It creates a
 * DirectoryEntry2 config from the chosen path and checks only that the field is not empty.
 */
package com.install4j.customcode;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.ui.variables.editor.DirectoryEntryPanel;
import com.install4j.config.beans.CustomCodeConfig;

import org.jetbrains.annotations.NotNull;

public class DirectoryEntryType extends DirectoryEntryPanel {

    public DirectoryEntryType() {
        super("Directory:", "Add the specified directory to a special custom code jar file for the installer. All files in the directory will be added recursively.");
    }

    @Override
    public RootedConfig createConfig(@NotNull TransformableConfig config) {
        // CustomCodeListDialog maps DirectoryEntry2 to a directory classpath entry when searching
        // classes.
        return new CustomCodeConfig.DirectoryEntry2(config);
    }

    @Override
    public boolean validateEntry() {
        return checkFieldNotEmpty(getTextField(), "a directory");
    }

    @Override
    protected String getChooserTitle() {
        return "Choose directory";
    }

}
