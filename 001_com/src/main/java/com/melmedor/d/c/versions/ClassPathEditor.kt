/*
 * Sets up the shared path-list editor for the class path: it reports CLASSPATH mode, names items
 * in singular or plural, and builds a ClassPathDefinitionPanel as its dialog.
 */
package com.melmedor.d.c.versions

import com.melmedor.config.ClasspathMode
import com.melmedor.ui.config.JavaInvocationConfigPanel
import com.melmedor.ui.variables.editor.EntryTypeDialog

class ClassPathEditor(owner: JavaInvocationConfigPanel) : PathEntryEditor(owner) {
    override fun createEntryEditor(): EntryEditor {
        return ClassPathDefinitionPanel(this)
    }

    override fun getEntryType(): ClasspathMode {
        return ClasspathMode.CLASSPATH
    }

    override fun getItemName(plural: Boolean): String {
        return if (plural) "class path entries" else "class path entry"
    }

    /**
     * Builds a new panel on every call.
     */
    override fun createDialog(): EntryTypeDialog? {
        return createEntryEditor()
    }
}
