/*
 * Entry panel for adding a predefined module set. A radio group built from all RuntimeType values
 * holds the choice. Load, save and clear move that choice to and from a DefaultModules config,
 * which createConfig supplies.
 */
package com.install4j.jdk.selection

import com.welneria.internal.gui.EnumRadioButtonGroup
import com.welneria.internal.gui.MultiLineLabel
import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.ui.variables.editor.EntryPanel
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.install4j.config.advanced.ModuleList as ModuleEntries
import com.install4j.config.advanced.RuntimeType as ModuleSetType
import javax.swing.JLabel
import net.miginfocom.swing.MigLayout

class ModuleSetPanel : EntryPanel() {
    private val moduleSelector = EnumRadioButtonGroup(ModuleSetType.entries.toTypedArray())

    override fun buildUi(dialog: EntryTypeDialog) {
        layout = MigLayout("insets 0, wrap", "[][grow]")

        add(JLabel("Module set:"))
        moduleSelector.addToPanel(this, "", "skip|", "skip|")

        add(
            MultiLineLabel("Adds a useful set of modules that corresponds to common requirements."),
            "newline para, growx, spanx"
        )
    }

    override fun loadConfig(config: RootedConfig) {
        // The cast throws ClassCastException for any other entry type, so this panel must only be
        // given DefaultModules configs; saveConfig has the same rule.
        config as ModuleEntries.DefaultModules
        moduleSelector.select(config.type)
    }

    override fun saveConfig(config: RootedConfig) {
        config as ModuleEntries.DefaultModules
        config.type = moduleSelector.selected
    }

    override fun createConfig(config: TransformableConfig) = ModuleEntries.DefaultModules(config)
    /**
     * Clearing resets to the default type instead of leaving no choice selected.
     */
    override fun clear() = moduleSelector.select(ModuleEntries.DefaultModules.DEFAULT_TYPE)

    /**
     * Validation never fails for this panel.
     */
    override fun validateEntry() = true
}
