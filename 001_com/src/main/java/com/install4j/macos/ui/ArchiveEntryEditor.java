/*
 * Entry editor for an extracted archive entry. It is a file chooser field filtered to gz and tgz
 * files, and its path is loaded from and saved to the source of an ExtractedArchiveEntry.
 */
package com.install4j.macos.ui;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.ui.variables.editor.FileChooserEntryPanel;
import com.install4j.config.entries.ExtractedArchiveEntry;

import org.jetbrains.annotations.NotNull;

public class ArchiveEntryEditor extends FileChooserEntryPanel {
    public ArchiveEntryEditor() {
        super("Archive:", "Adds the contents of a .tar.gz file to the DMG. " +
                "The directory structure in the .tar.gz file, file permissions as well as symbolic links will be preserved.");
    }

    @Override
    protected String[] getExtensions() {
        return new String[]{"gz", "tgz"};
    }

    @Override
    protected String getExtensionDescription() {
        return ".tar.gz archives";
    }

    @Override
    protected String getChooserTitle() {
        return "Select a .tar.gz archive";
    }

    @Override
    public RootedConfig createConfig(@NotNull TransformableConfig root) {
        return new ExtractedArchiveEntry(root);
    }

    @Override
    public boolean validateEntry() {
        // Only checks that the field is not empty; the extension is not verified here.
        return checkFieldNotEmpty(getTextField(), "a .tar.gz archive");
    }

    @Override
    public void loadConfig(@NotNull RootedConfig config) {
        // Casts the config, so it must be an ExtractedArchiveEntry, as createConfig produces.
        ExtractedArchiveEntry archiveEntry = (ExtractedArchiveEntry) config;
        getTextField().setText(archiveEntry.getSource(false));
    }

    @Override
    public void saveConfig(@NotNull RootedConfig config) {
        ExtractedArchiveEntry archiveEntry = (ExtractedArchiveEntry) config;
        // The path is trimmed on save, so spaces around the typed text are dropped.
        archiveEntry.setSource(getTextField().getText().trim());
    }

}
