/*
 * Defines the directory entry form of the same editor dialog. It stores a DirectoryConfig and gets
 * its directory chooser from the owning EntryEditor, just as ArchiveEntry does for files.
 */
package com.melmedor.d.c.versions

import com.melmedor.ExeApp
import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.config.settings.entries.DirectoryConfig
import com.melmedor.ui.variables.editor.ChooserEntryPanel
import com.melmedor.ui.variables.editor.DirectoryEntryPanel
import com.install4j.runtime.filechooser.DirectoryChooser

/**
 * The PATH_NOTE suffix is left out only in an embedded build.
 */
abstract class DirectoryEntry2(pathName: String) : DirectoryEntryPanel(
    "Directory:", "Add the specified directory to the $pathName." +
            if (ExeApp.getBuildDate().isEmbedded) "" else ChooserEntryPanel.PATH_NOTE
) {
    override fun createConfig(config: TransformableConfig): RootedConfig {
        return DirectoryConfig(config)
    }

    override fun validateEntry(): Boolean {
        return checkFieldNotEmpty(textField, "a directory")
    }

    override fun getChooserTitle(): String {
        return "Choose directory"
    }

    override fun createDirectoryChooser(): DirectoryChooser? {
        // The editor must be an EntryEditor, or the cast fails.
        return (editor!! as EntryEditor).createDirectoryChooser()
    }

    override fun usesEnvironmentVariables(): Boolean {
        return true
    }
}
