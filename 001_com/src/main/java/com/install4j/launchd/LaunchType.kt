/*
 * Lists the launch entry kinds that LaunchConfigFrame offers, pairing each display label with the
 * config class it creates and the panel class that edits it. getKey returns the constant's name
 * while toString returns the label, so the label is what appears wherever a constant is shown as
 * text.
 */
package com.install4j.launchd

import com.melmedor.config.RootedConfig
import com.melmedor.ui.variables.editor.EntryAction
import com.melmedor.ui.variables.editor.EntryPanel
import com.install4j.config.service.ServiceConfig

enum class LaunchType : EntryAction {
    LAUNCH_AGENT("Launch Agent", ServiceConfig.AgentConfig::class.java, LaunchAgentPanel::class.java),
    LAUNCH_DAEMON("Launch Daemon", ServiceConfig.DaemonConfig::class.java, LaunchDaemonPanel::class.java);

    private val label: String
    private val configClass: Class<out RootedConfig?>
    private val panelClass: Class<out EntryPanel?>

    constructor(
        label: String,
        configClass: Class<out RootedConfig?>,
        panelClass: Class<out EntryPanel?>
    ) {
        this.label = label
        this.configClass = configClass
        this.panelClass = panelClass
    }

    override fun getConfigClass(): Class<out RootedConfig?> {
        return configClass
    }

    override fun getPanelClass(): Class<out EntryPanel?> {
        return panelClass
    }

    override fun getKey(): String {
        return name
    }

    override fun toString(): String {
        return label
    }
}
