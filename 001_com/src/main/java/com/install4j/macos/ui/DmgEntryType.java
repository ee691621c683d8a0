/*
 * Enumerates the entry kinds for additional DMG files and ties each one to its config class and
 * editor panel class through the EntryAction methods. toString returns the label for the type, and
 * getKey returns the constant name.
 */
package com.install4j.macos.ui;

import com.melmedor.config.RootedConfig;
import com.melmedor.ui.variables.editor.EntryAction;
import com.melmedor.ui.variables.editor.EntryPanel;
import com.install4j.config.entries.ExtractedArchiveEntry;
import com.install4j.config.entries.IconLocationEntry;
import com.install4j.config.entries.FileEntry;
import com.install4j.config.entries.SymlinkEntry;

import org.jetbrains.annotations.NotNull;

public enum DmgEntryType implements EntryAction {
    FILE("Regular file", FileEntry.class, RegularFileEntryEditor.class),
    SYMLINK("Symbolic link", SymlinkEntry.class, SymlinkPanel.class),
    EXTRACTED_ARCHIVE("Extracted archive", ExtractedArchiveEntry.class, ArchiveEntryEditor.class),
    /**
     * AdditionalFilesDialog hides this type unless the file list contains an
     * ExtractedArchiveEntry.
     */
    ICON_LOCATION(
            "Icon location for extracted file",
            IconLocationEntry.class,
            IconLocationEntryEditor.class);

    private final String description;
    private final Class<? extends RootedConfig> entryClass;
    private final Class<? extends EntryPanel> editorClass;

    DmgEntryType(String description, Class<? extends RootedConfig> entryClass, Class<? extends EntryPanel> editorClass) {
        this.description = description;
        this.entryClass = entryClass;
        this.editorClass = editorClass;
    }

    @Override
    @NotNull
    public Class<? extends RootedConfig> getConfigClass() {
        return entryClass;
    }

    @Override
    @NotNull
    public Class<? extends EntryPanel> getPanelClass() {
        return editorClass;
    }

    @Override
    @NotNull
    public String getKey() {
        // The key is the constant name, so renaming a constant changes its key.
        return name();
    }

    @Override
    public String toString() {
        return description;
    }

}
