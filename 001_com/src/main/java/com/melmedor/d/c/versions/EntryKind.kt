/*
 * Defines the entry types of the class path and module path editors as two enums implementing
 * EntryType. Each constant pairs a label with the config class it creates and the panel class that
 * edits it. getKey returns the constant name and toString returns the label. The small panel
 * classes at the end bind the shared archive, directory and environment variable panels to the
 * path name shown in their text. isAvailable is true only for the environment variable and
 * compiler variable types.
 */
package com.melmedor.d.c.versions

import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.config.settings.entries.ArchiveConfig
import com.melmedor.config.settings.entries.CompilerVariableConfig
import com.melmedor.config.settings.entries.DirectoryConfig
import com.melmedor.config.settings.entries.DirectoryScanConfig
import com.melmedor.config.settings.entries.EnvVarConfig
import com.melmedor.ui.variables.editor.EntryAction
import com.melmedor.ui.variables.editor.EntryPanel
import com.melmedor.ui.variables.editor.EnvironmentVariableEntryPanel

/**
 * An entry type of the class or module path editors. Available types take their path from a
 * variable instead of naming a file or directory.
 */
interface EntryType : EntryAction {
    val isAvailable: Boolean
}

/**
 * The entry types of the class path; toString gives the label.
 */
enum class EntryKind(
    private val displayName: String,
    private val configClass: Class<out RootedConfig>,
    private val panelClass: Class<out EntryPanel>,
    override val isAvailable: Boolean
) : EntryType {
    /**
     * DIRECTORY_SCAN exists only for the class path; ExtraEntryKind has no such constant.
     */
    DIRECTORY_SCAN("Scan directory", DirectoryScanConfig::class.java, DirectoryScanEntryEditor::class.java, false),
    DIRECTORY("Directory", DirectoryConfig::class.java, ClassPathDirectoryEntry::class.java, false),
    ARCHIVE("Archive", ArchiveConfig::class.java, ClassPathArchiveEntry::class.java, false),
    ENV_VAR("Environment variable", EnvVarConfig::class.java, ClassPathEnvVarEntry::class.java, true),
    VARIABLE("Compiler variable", CompilerVariableConfig::class.java, CompilerVariableEntryEditor::class.java, true);

    /**
     * The key is the constant name, such as ENV_VAR, not the label shown to the user.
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

/**
 * The entry types of the module path; toString gives the label.
 */
enum class ExtraEntryKind(
    private val displayName: String,
    private val configClass: Class<out RootedConfig>,
    private val panelClass: Class<out EntryPanel>,
    override val isAvailable: Boolean
) : EntryType {
    /**
     * These use the same config classes as EntryKind, so a directory or archive is stored alike on
     * both paths; only the panel, with its path name, differs.
     */
    DIRECTORY("Directory", DirectoryConfig::class.java, ModulePathDirectoryEntry::class.java, false),
    ARCHIVE("Archive", ArchiveConfig::class.java, ModulePathArchiveEntry::class.java, false),
    ENV_VAR("Environment variable", EnvVarConfig::class.java, ModulePathEnvVarEntry::class.java, true),
    VARIABLE("Compiler variable", CompilerVariableConfig::class.java, CompilerVariableEntryEditor::class.java, true);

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

class ClassPathArchiveEntry : ArchiveEntry("class path")

class ModulePathArchiveEntry : ArchiveEntry("module path")

class ClassPathDirectoryEntry : DirectoryEntry2("class path")

class ModulePathDirectoryEntry : DirectoryEntry2("module path")

/**
 * An environment variable whose value is added to a path.
 */
abstract class EnvVarEntry(pathName: String) : EnvironmentVariableEntryPanel("The value of the environment variable is added to the $pathName.") {
    /**
     * Class path and module path panels both create an EnvVarConfig, which is stored under the
     * element name envVar.
     */
    override fun createConfig(config: TransformableConfig): RootedConfig {
        return EnvVarConfig(config)
    }

    override fun loadConfig(config: RootedConfig) {
        // Passing false shows the variable name unresolved, as stored.
        textField.text = (config as EnvVarConfig).getVariableName(false)
    }

    override fun saveConfig(config: RootedConfig) {
        (config as EnvVarConfig).setVariableName(textField.text.trim())
    }
}

/**
 * The argument completes the panel text, giving "The value of the environment variable is added to
 * the class path."
 */
class ClassPathEnvVarEntry : EnvVarEntry("class path")

class ModulePathEnvVarEntry : EnvVarEntry("module path")
