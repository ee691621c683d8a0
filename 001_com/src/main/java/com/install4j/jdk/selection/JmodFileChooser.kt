/*
 * Entry panel for choosing one JMOD file, which becomes a JModFile module entry; the file chooser
 * offers only the jmod extension, and an empty field fails validation.
 */
package com.install4j.jdk.selection

import com.melmedor.config.TransformableConfig
import com.melmedor.ui.variables.editor.FileChooserEntryPanel
import com.install4j.config.advanced.ModuleList as ModuleEntries

class JmodFileChooser :
    FileChooserEntryPanel("File:", "Add a single JMOD file. JMOD files contain classes, resource files and native libraries and are\n        typically platform-specific. For example, JavaFX is distributed as a set of platform-specific JMOD files.") {

    companion object {
        /**
         * One array is shared by every instance and returned directly, so changing the returned
         * array would affect all of them.
         */
        private val extensions = arrayOf("jmod")
    }

    override fun createConfig(config: TransformableConfig) = ModuleEntries.JModFile(config)

    override fun getExtensions() = Companion.extensions
    override fun getChooserTitle() = "Choose JMOD file"
    override fun getExtensionDescription() = "JMOD files"
    override fun validateEntry() = checkFieldNotEmpty(textField, "a JMOD file")
}
