/*
 * Defines the archive entry form of a path editor dialog: the user picks a JAR or ZIP file, and
 * the choice is stored as an ArchiveConfig. The file chooser is obtained from the owning
 * EntryEditor, so the panel only works inside that dialog.
 */
package com.melmedor.d.c.versions

import com.melmedor.ExeApp
import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.config.settings.entries.ArchiveConfig
import com.melmedor.ui.variables.editor.ChooserEntryPanel
import com.melmedor.ui.variables.editor.FileChooserEntryPanel
import com.install4j.runtime.filechooser.FileChooser

/**
 * Outside an embedded build, ChooserEntryPanel.PATH_NOTE is appended to the help text.
 */
abstract class ArchiveEntry(pathName: String) : FileChooserEntryPanel(
    "Archive:", "Add the specified JAR or ZIP archive to the $pathName. " +
            "The last path component can include a * as a placeholder " +
            "for a frequently changing version number. " +
            "This is not a wildcard for processing multiple matching paths." +
            if (ExeApp.getBuildDate().isEmbedded) "" else ChooserEntryPanel.PATH_NOTE
) {
    override fun createConfig(config: TransformableConfig): RootedConfig {
        return ArchiveConfig(config)
    }

    /**
     * Rejects an empty path field and names the missing item "an archive" in the message.
     */
    override fun validateEntry(): Boolean {
        return checkFieldNotEmpty(textField, "an archive")
    }

    override fun getChooserTitle(): String {
        return "Choose JAR or ZIP archive"
    }

    override fun getExtensions(): Array<String> {
        return FILE_EXTENSIONS
    }

    override fun getExtensionDescription(): String {
        return "Java archives"
    }

    override fun createFileChooser(): FileChooser? {
        // The editor must be an EntryEditor, or the cast fails. That editor hands the request on
        // to its JavaInvocationConfigPanel.
        return (editor!! as EntryEditor).createFileChooser()
    }

    override fun usesEnvironmentVariables(): Boolean {
        return true
    }
}
