/*
 * Supplies the module path entry dialog, which offers every ExtraEntryKind value and keeps the
 * inherited title.
 */
package com.melmedor.d.c.versions

import kotlin.enums.EnumEntries

class ModulePathDefinitionPanel(editor: ModulePathEditor) : EntryEditor(editor) {
    override fun getEntryTypes(): List<EntryType> {
        return getEntryKinds()
    }

    protected fun getEntryKinds(): EnumEntries<ExtraEntryKind> {
        return ExtraEntryKind.entries
    }
}
