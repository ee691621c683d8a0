/*
 * Button that works out which JDK modules the project's launchers need on the current platform. It
 * resolves the chosen JDK, collects modules from the configured and included launchers, warns when
 * explicitly excluded modules are still required, and widens the list from the JDK's modules map;
 * subclasses supply the frame, launcher lists and JDK release.
 */
package com.install4j.jdk.selection

import com.welneria.internal.gui.BaseFrame
import com.melmedor.config.RootedConfig
import com.install4j.Dialogs
import com.install4j.config.ProjectConfig as Project
import com.install4j.config.associations.ClasspathCollector
import com.install4j.config.associations.LauncherConfig
import com.install4j.jdk.JdkDownloadCache
import com.install4j.jdk.excludedModuleNames
import com.install4j.jdk.resolveModuleNames
import com.install4j.jdk.resolveModules
import com.install4j.ui.MainFrame
import javax.swing.JOptionPane

abstract class IncludedModulesButton : ModuleListButton(
    "Show Included Modules",
    "Included Modules",
    "Modules for current platform if all launchers are included:"
) {

    init {
        name = BUTTON_NAME
    }

    protected abstract fun getProject(): MainFrame
    protected abstract fun getConfigComponents(): List<RootedConfig>
    protected abstract fun getIncludedComponents(): List<LauncherConfig>

    protected open fun modulesChanged() {
    }

    override fun getModuleNames(): List<String>? {
        val project: Project? = getProject().project
        // A missing JDK or JDK home returns null, which makes showModules return without a dialog.
        val jdk = selectJdk() ?: return null
        val jdkHome = jdk.home ?: return null

        val configComponents = getConfigComponents()
        val includedComponents = getIncludedComponents()
        // Each launcher gets its own ClasspathCollector over its fileset; project!! throws if the
        // frame's project is null.
        val componentEntries = resolveModules(
            configComponents,
            includedComponents,
            project!!
        ) { c: LauncherConfig -> ClasspathCollector(getProject(), { c.fileset }) }

        val moduleNames = resolveModuleNames(jdkHome.getParentFile(), componentEntries)

        val nonModularJdkWarning = JdkDownloadCache.readModulesMap(jdkHome)

        // For each module, the included modules that require it
        val optionalModuleMap = excludedModuleNames(componentEntries)
            .associateWith { module ->
                moduleNames.filter {
                    // A module needs an excluded one when its map entry lists it; with no map
                    // nothing is reported. If included a and b both list java.sql, the line reads
                    // "* java.sql by a and 1 other module".
                    nonModularJdkWarning?.get(it)?.contains(module) ?: false
                }.sorted()
            }.filterValues { it.isNotEmpty() }

        if (optionalModuleMap.isNotEmpty()) {
            Dialogs.showInfoDialog(
                BaseFrame.getActiveWindow(),
                "Excluded modules were re-added",
                "(?raw)Some explicitly excluded modules are required by other included modules:\n\n" +
                        optionalModuleMap.map { (module, usedBy) ->
                            "* $module by ${usedBy.first()}" + when (val otherModuleCount = usedBy.size - 1) {
                                0 -> ""
                                1 -> " and 1 other module"
                                else -> " and $otherModuleCount other modules"
                            }
                        }.joinToString("\n"),
                JOptionPane.WARNING_MESSAGE
            )
        }

        // With a map, each module's listed modules are added, duplicates and empty names dropped
        // and the result sorted: [java.base] with java.base listing java.logging gives [java.base,
        // java.logging]; without a map the list is returned as resolved.
        val resolvedModuleNames = if (nonModularJdkWarning != null) {
            val optionalModuleNames = moduleNames.flatMap { nonModularJdkWarning[it] ?: emptyList() }
            (moduleNames + optionalModuleNames).distinct().filter(String::isNotEmpty).sorted()
        } else {
            moduleNames
        }

        return resolvedModuleNames
    }

    companion object {
        const val BUTTON_NAME = "showIncludedJresButton"
    }
}
