/*
 * Returns the module names found under the parent directory of the selected JDK's home, or null
 * when no JDK is selected.
 */
package com.install4j.jdk.selection

import com.install4j.jdk.JdkLayout

abstract class AllModulesProvider : ModuleListButton("Show All Modules", "All Modules", "All modules in the selected JDK:") {
    override fun getModuleNames(): List<String>? {
        val jdk = selectJdk() ?: return null
        val rtDir = jdk.home.parentFile
        return JdkLayout.listModules(rtDir)
    }
}
