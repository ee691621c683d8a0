/*
 * Entry panel that makes any file available to custom code as a resource. It uses the inherited
 * all-files extension list, creates a ResourceEntry config, and requires only a non-empty field.
 */
package com.install4j.customcode;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.ui.variables.editor.FileChooserEntryPanel;
import com.install4j.config.beans.CustomCodeConfig;

import org.jetbrains.annotations.NotNull;

public class ResourceFileEntryType extends FileChooserEntryPanel {

    public ResourceFileEntryType() {
        super("Resource file:", "Make any file (like a DLL, an external executable or a text file) available for custom code and actions before the \"Install files\" actions runs. The file can be accessed with <tt>new File(\"user\", \"[file name]\")</tt> in the installer.");
    }

    @Override
    protected String getChooserTitle() {
        return "Choose a resource file";
    }

    @Override
    protected String[] getExtensions() {
        // ALL_EXTENSIONS comes from the base panel and matches the "All files" description below.
        return ALL_EXTENSIONS;
    }

    @Override
    protected String getExtensionDescription() {
        return "All files";
    }

    @Override
    public RootedConfig createConfig(@NotNull TransformableConfig config) {
        // CustomCodeListDialog does not map ResourceEntry, so resource entries are never searched
        // for classes.
        return new CustomCodeConfig.ResourceEntry(config);
    }

    @Override
    public boolean validateEntry() {
        return checkFieldNotEmpty(getTextField(), "a resource file");
    }
}
