package com.install4j.macos.ui;

import com.melmedor.config.RootedConfig;
import com.melmedor.ui.variables.editor.EntryAction;
import com.melmedor.ui.variables.editor.EntryPanel;
import com.install4j.config.installer.service.ArchiveEntry;
import com.install4j.config.installer.service.IconLocationEntry;
import com.install4j.config.installer.service.RegularFileEntry;
import com.install4j.config.installer.service.SymlinkEntry;

import org.jetbrains.annotations.NotNull;

/**
 * Entry types for additional DMG files. Each pairs a display text with the config class it creates
 * and the editor panel class that edits it.
 */
public enum DmgEntryType implements EntryAction {
    FILE("Regular file", RegularFileEntry.class, RegularFileEntryEditor.class),
    SYMLINK("Symbolic link", SymlinkEntry.class, SymlinkPanel.class),
    EXTRACTED_ARCHIVE("Extracted archive", ArchiveEntry.class, ArchiveEntryEditor.class),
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
    public Class<? extends RootedConfig> getEntryClass() {
        return entryClass;
    }

    @Override
    @NotNull
    public Class<? extends EntryPanel> getEditorClass() {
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
        // Returns the description rather than the constant name.
        return description;
    }

}
