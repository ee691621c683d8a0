/*
 * Edits a directory-scan entry, stored as a DirectoryScanConfig. The directory field must not be
 * empty and may use environment variables.
 */
package com.melmedor.d.c.versions

import com.melmedor.ExeApp
import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.config.settings.entries.DirectoryScanConfig
import com.melmedor.ui.variables.editor.ChooserEntryPanel
import com.melmedor.ui.variables.editor.DirectoryEntryPanel
import com.install4j.runtime.filechooser.DirectoryChooser

/**
 * PATH_NOTE is appended to the help text only when the build date is not flagged as embedded.
 */
class DirectoryScanEntryEditor : DirectoryEntryPanel(
    "Directory:", "Scan the specified directory for JAR and ZIP files (non-recursively) and add them to the class path." +
            (if (ExeApp.getBuildDate().isEmbedded) "" else ChooserEntryPanel.PATH_NOTE)
) {
    override fun createConfig(config: TransformableConfig): RootedConfig {
        return DirectoryScanConfig(config)
    }

    override fun validateEntry(): Boolean {
        return checkFieldNotEmpty(textField, "a directory that contains archives")
    }

    protected override fun getChooserTitle(): String {
        return "Choose directory with archives"
    }

    override fun createDirectoryChooser(): DirectoryChooser? {
        // Hands chooser creation to the owning EntryEditor. The !! throws if editor has not been
        // set when this runs.
        return (editor!! as EntryEditor).createDirectoryChooser()
    }

    override fun usesEnvironmentVariables(): Boolean {
        return true
    }
}
