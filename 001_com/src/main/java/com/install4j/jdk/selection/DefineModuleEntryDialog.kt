/*
 * Defines the dialog for choosing which kind of module entry to add. Its parent window is the
 * window that contains the module list, and the choices are the four ModuleEntryType constants.
 * Each constant names the config class that stores an entry and the panel class that edits it.
 */
package com.install4j.jdk.selection

import com.melmedor.config.ConfigProvider
import com.melmedor.ui.variables.VariableButtonFactory
import com.melmedor.ui.variables.editor.EntryAction
import com.melmedor.ui.variables.editor.EntryTypeDialog
import kotlin.enums.EnumEntries
import javax.swing.SwingUtilities

class DefineModuleEntryDialog(moduleList: ModuleList, variableButtonFactory: VariableButtonFactory, configProvider: BaseConfigProvider) :
    EntryTypeDialog(
        SwingUtilities.getWindowAncestor(moduleList),
        variableButtonFactory, configProvider as ConfigProvider
    ) {

    init {
        initialize()
    }

    override fun getFrameWidth(): Int {
        return -500
    }

    override fun getTitleText(): String {
        return "Define Module Entry"
    }

    override fun getEntryTypes(): List<EntryAction> {
        return createTypePanel()
    }

    protected fun createTypePanel(): EnumEntries<ModuleEntryType> {
        return ModuleEntryType.entries
    }
}
