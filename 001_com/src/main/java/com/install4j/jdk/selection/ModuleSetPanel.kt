package com.install4j.jdk.selection

import com.welneria.internal.gui.EnumRadioButtonGroup
import com.welneria.internal.gui.MultiLineLabel
import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.ui.variables.editor.EntryPanel
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.install4j.config.settings.ModuleEntries
import com.install4j.config.settings.ModuleSetType
import javax.swing.JLabel
import net.miginfocom.swing.MigLayout

/**
 * Edits a ModuleSetEntry through a radio button group with one button per ModuleSetType constant.
 */
class ModuleSetPanel : EntryPanel() {
    private val moduleSelector = EnumRadioButtonGroup(ModuleSetType.entries.toTypedArray())

    override fun buildUi(dialog: EntryTypeDialog) {
        layout = MigLayout("insets 0, wrap", "[][grow]")

        add(JLabel("Module set:"))
        moduleSelector.addTo(this, "", "skip|", "skip|")

        add(
            MultiLineLabel("Adds a useful set of modules that corresponds to common requirements."),
            "newline para, growx, spanx"
        )
    }

    override fun loadConfig(config: RootedConfig) {
        // Only ModuleSetEntry configs are accepted; any other config type throws
        // ClassCastException here.
        config as ModuleEntries.ModuleSetEntry
        moduleSelector.select(config.moduleSet)
    }

    override fun saveConfig(config: RootedConfig) {
        config as ModuleEntries.ModuleSetEntry
        config.moduleSet = moduleSelector.selected
    }

    override fun createConfig(config: TransformableConfig) = ModuleEntries.ModuleSetEntry(config)
    /**
     * Clearing resets the selection to the entry's default module set instead of leaving no
     * choice.
     */
    override fun clear() = moduleSelector.select(ModuleEntries.ModuleSetEntry.DEFAULT_MODULE_SET)

    /**
     * The value can only be one of a fixed set of enum constants, so no check is made.
     */
    override fun isInputValid() = true
}
