/*
 * Supplies the class path entry dialog, which offers every EntryKind value as an entry type under
 * a fixed title.
 */
package com.melmedor.d.c.versions

import kotlin.enums.EnumEntries

class ClassPathDefinitionPanel(editor: ClassPathEditor) : EntryEditor(editor) {
    override fun getTitleText(): String {
        return "Define Class Path Entry"
    }

    override fun getEntryTypes(): List<EntryType> {
        return getEntryKinds()
    }

    protected fun getEntryKinds(): EnumEntries<EntryKind> {
        return EntryKind.entries
    }
}
