/*
 * Entry panel for choosing a JAR or ZIP archive as a custom code entry. It gives the file chooser
 * its title, extension filter and description, wraps the chosen path in an archive entry config,
 * and rejects an empty text field.
 */
package com.install4j.customcode;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.ui.variables.editor.FileChooserEntryPanel;
import com.install4j.config.beans.CustomCodeConfig;

import org.jetbrains.annotations.NotNull;

public class ArchiveEntryType extends FileChooserEntryPanel {
    
    public ArchiveEntryType() {
        super("Archive:", "Add the specified JAR or ZIP archive to the custom code for the installer. The last path component can include a * as a placeholder for a frequently changing version number. This is not a wildcard for processing multiple matching paths.");
    }

    @Override
    protected String getChooserTitle() {
        return "Choose JAR or ZIP archive";
    }

    @Override
    protected String[] getExtensions() {
        // FILE_EXTENSIONS is inherited from the base panel, and its contents are not defined here.
        return FILE_EXTENSIONS;
    }

    @Override
    protected String getExtensionDescription() {
        return "Java archives";
    }

    @Override
    public RootedConfig createConfig(@NotNull TransformableConfig config) {
        return new CustomCodeConfig.ArchiveEntry(config);
    }

    @Override
    public boolean validateEntry() {
        // Only emptiness is checked, so a path with a * in its last component passes validation
        // like any other text.
        return checkFieldNotEmpty(getTextField(), "an archive");
    }
}
