/*
 * Sets up the shared path-list editor for the module path: it reports MODULE mode, names items in
 * singular or plural, and builds a ModulePathDefinitionPanel as its dialog.
 */
package com.melmedor.d.c.versions

import com.melmedor.config.ClasspathMode
import com.melmedor.ui.config.JavaInvocationConfigPanel
import com.melmedor.ui.variables.editor.EntryTypeDialog

class ModulePathEditor(owner: JavaInvocationConfigPanel) : PathEntryEditor(owner) {
    override fun createEntryEditor(): EntryEditor {
        return ModulePathDefinitionPanel(this)
    }

    override fun getEntryType(): ClasspathMode {
        return ClasspathMode.MODULE
    }

    override fun getItemName(plural: Boolean): String {
        return if (plural) "module path entries" else "module path entry"
    }

    /**
     * Builds a new panel on every call.
     */
    override fun createDialog(): EntryTypeDialog? {
        return createEntryEditor()
    }
}
