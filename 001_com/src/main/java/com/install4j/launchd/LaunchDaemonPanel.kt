/*
 * Edits a launch daemon entry. It adds no controls of its own, so it shows only the executable and
 * identifier fields from LaunchEntryPanel plus its description hint. createConfig makes a new
 * ServiceConfig.DaemonConfig, which the list renderer then labels as a launch daemon.
 */
package com.install4j.launchd

import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.install4j.config.service.ServiceConfig

class LaunchDaemonPanel : LaunchEntryPanel() {
    override fun getDescription(): String {
        return "Add a launch daemon to the application bundle. Launch daemons run as root and are started when the system boots. \n" +
                "They typically do not access the user interface.\n" +
                "<p>This is a replacement for the \"Install a service\" action, which is not recommended for single bundle archives \n" +
                "because it does not remove the service on uninstallation.</p>"
    }

    fun newDaemonConfig(config: TransformableConfig): ServiceConfig.DaemonConfig{
        return ServiceConfig.DaemonConfig(config)
    }

    override fun createConfig(config: TransformableConfig): RootedConfig? {
        return newDaemonConfig(config)
    }
}
