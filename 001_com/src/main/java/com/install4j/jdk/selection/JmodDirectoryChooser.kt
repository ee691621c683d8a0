/*
 * Entry panel for adding every JMOD file in a chosen directory; saving wraps the edited config as
 * a JModDirectory module entry, and validation fails while the text field is empty.
 */
package com.install4j.jdk.selection

import com.melmedor.config.TransformableConfig
import com.melmedor.ui.variables.editor.DirectoryEntryPanel
import com.install4j.config.advanced.ModuleList as ModuleEntries

class JmodDirectoryChooser :
    DirectoryEntryPanel("Directory:", "Add all JMOD files in a directory. JMOD files contain classes, resource files and native libraries and are\n        typically platform-specific. For example, JavaFX is distributed as a set of platform-specific JMOD files.") {

    /**
     * Each call builds a new directory entry around the config it is given.
     */
    override fun createConfig(config: TransformableConfig) = ModuleEntries.JModDirectory(config)
    override fun validateEntry() = checkFieldNotEmpty(textField, "a JMOD file")
    override fun getChooserTitle() = "Choose JMOD file"
}
