/*
 * Dialog for defining a compile-time association, built from the options page's dialog parent and
 * plist context, offering the AssociationKind constants as entry types; panels reach the page's
 * plist context through getOptionsPage.
 */
package com.install4j.associations

import com.melmedor.ui.variables.editor.EntryAction
import com.melmedor.ui.variables.editor.EntryTypeDialog
import kotlin.enums.EnumEntries

class AssociationEditor(
    private val model: MacOsLauncherOptionsPage
) : EntryTypeDialog(
    model.dialogParent,
    model.plistContext,
    model.plistContext
) {
    init {
        // Runs after model is assigned, so code reached from initialize() can read it.
        initialize()
    }

    fun getOptionsPage(): MacOsLauncherOptionsPage {
        return model
    }

    override fun getTitleText(): String {
        return "Define Compile-Time Association"
    }

    override fun getFrameWidth(): Int {
        return -500;
    }

    override fun getEntryTypes(): List<EntryAction> {
        return getAssociationKinds()
    }

    protected fun getAssociationKinds(): EnumEntries<AssociationKind> {
        return AssociationKind.entries
    }
}
