/*
 * Lists the five kinds of custom code entry, pairing each with its display label, its config class
 * and the panel class used to edit it. The entry dialog offers these constants in declaration
 * order, and the key of each is the constant's name.
 */
package com.install4j.customcode;

import com.melmedor.config.RootedConfig;
import com.melmedor.ui.variables.editor.EntryAction;
import com.melmedor.ui.variables.editor.EntryPanel;
import com.install4j.config.beans.CustomCodeConfig;

import org.jetbrains.annotations.NotNull;

public enum EntryType implements EntryAction {

    CLASS_FILE("Class file", CustomCodeConfig.FileEntry.class, ClassFileEntryType.class),
    DIRECTORY("Directory", CustomCodeConfig.DirectoryEntry2.class, DirectoryEntryType.class),
    SCAN_DIRECTORY("Scan directory", CustomCodeConfig.ScanDirectoryEntry.class, ScanDirectoryEntryType.class),
    ARCHIVE("Archive", CustomCodeConfig.ArchiveEntry.class, ArchiveEntryType.class),
    RESOURCE("Resource file", CustomCodeConfig.ResourceEntry.class, ResourceFileEntryType.class),
    ;

    private final String label;
    private final Class<? extends RootedConfig> entityClass;
    private final Class<? extends EntryPanel> dialogClass;

    /**
     * The config and panel classes are only stored and handed out by getConfigClass and
     * getPanelClass; creating instances from them is up to the EntryAction consumer.
     */
    EntryType(String label, Class<? extends RootedConfig> entityClass, Class<? extends EntryPanel> dialogClass) {
        this.label = label;
        this.entityClass = entityClass;
        this.dialogClass = dialogClass;
    }

    @Override
    @NotNull
    public Class<? extends RootedConfig> getConfigClass() {
        return entityClass;
    }

    @Override
    @NotNull
    public Class<? extends EntryPanel> getPanelClass() {
        return dialogClass;
    }

    @Override
    @NotNull
    public String getKey() {
        // Because the key is the constant name, renaming a constant changes its key, while labels
        // can change without affecting keys.
        return name();
    }

    @Override
    public String toString() {
        // The label is the display text, for example "Scan directory" for SCAN_DIRECTORY.
        return label;
    }
}
