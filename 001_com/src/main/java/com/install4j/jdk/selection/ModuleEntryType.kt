/*
 * Lists the four kinds of entry a module list can hold. Each pairs a display label with the config
 * class that stores the entry and the panel class that edits it, and the kinds are exposed as
 * EntryAction for the entry type dialog.
 */
package com.install4j.jdk.selection

import com.melmedor.config.RootedConfig
import com.melmedor.ui.variables.editor.EntryAction
import com.melmedor.ui.variables.editor.EntryPanel
import com.install4j.config.advanced.ModuleList as ModuleEntryConfigs

enum class ModuleEntryType(private val displayName: String, private val configClass: Class<out RootedConfig>, private val panelClass: Class<out EntryPanel>) : EntryAction {
    SELECTED_MODULES("Selected JDK Modules", ModuleEntryConfigs.ExcludableModule::class.java, ModuleEditorPanel::class.java),
    DEFAULT_MODULES("Default JDK modules", ModuleEntryConfigs.DefaultModules::class.java, ModuleSetPanel::class.java),
    JMOD("JMOD", ModuleEntryConfigs.JModFile::class.java, JmodFileChooser::class.java),
    JMOD_DIRECTORY("JMOD directory", ModuleEntryConfigs.JModDirectory::class.java, JmodDirectoryChooser::class.java);

    /**
     * The key is the constant's name, for example "JMOD_DIRECTORY", while toString gives the label
     * "JMOD directory".
     */
    override fun getKey(): String {
        return name
    }

    override fun getConfigClass(): Class<out RootedConfig> {
        return configClass
    }

    override fun getPanelClass(): Class<out EntryPanel> {
        return panelClass
    }


    override fun toString(): String {
        return displayName
    }
}
