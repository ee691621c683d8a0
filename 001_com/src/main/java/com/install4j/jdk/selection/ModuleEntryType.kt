package com.install4j.jdk.selection

import com.melmedor.config.RootedConfig
import com.melmedor.ui.variables.editor.EntryAction
import com.melmedor.ui.variables.editor.EntryPanel
import com.install4j.config.settings.ModuleEntryConfigs

/**
 * Each entry type maps a config class to the panel that edits it; toString supplies the label
 * shown in the type list.
 */
enum class ModuleEntryType(private val displayName: String, override val configClass: Class<out RootedConfig>, override val panelClass: Class<out EntryPanel>) : EntryAction {
    SELECTED_MODULES("Selected JDK Modules", ModuleEntryConfigs.SelectedModules::class.java, ModuleEditorPanel::class.java),
    DEFAULT_MODULES("Default JDK modules", ModuleEntryConfigs.DefaultModules::class.java, ModuleSetPanel::class.java),
    JMOD("JMOD", ModuleEntryConfigs.JmodFile::class.java, JmodFileChooser::class.java),
    JMOD_DIRECTORY("JMOD directory", ModuleEntryConfigs.JmodDirectory::class.java, JmodDirectoryChooser::class.java);

    /**
     * The key is the constant name, so renaming a constant changes its key.
     */
    override fun getKey(): String {
        return name
    }


    override fun toString(): String {
        return displayName
    }
}
