/*
 * Edits a launch agent entry. It adds an arguments field and a Hide in Dock check box to the
 * executable and identifier fields from LaunchEntryPanel. Each override calls super first, so the
 * shared fields are handled before the agent-specific ones. loadConfig copies a
 * ServiceConfig.AgentConfig into the controls, saveConfig writes them back, clear resets them, and
 * addCustomControls lays them out below the base rows. createConfig produces a fresh AgentConfig,
 * and any config of another type fails the casts.
 */
package com.install4j.launchd

import com.welneria.internal.gui.ComponentUtils
import com.welneria.internal.gui.w.UndoableTextField
import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.install4j.config.service.ServiceConfig
import javax.swing.JCheckBox
import javax.swing.JLabel

class LaunchAgentPanel : LaunchEntryPanel() {
    private val argumentsField = UndoableTextField().apply {
        name = "argumentsTextField"
    }
    private val hideOption = JCheckBox("Hide in Dock").apply {
        name = "hideCheckBox"
    }

    override fun loadConfig(config: RootedConfig) {
        super.loadConfig(config)
        // Any RootedConfig that is not a ServiceConfig.AgentConfig throws ClassCastException here.
        val agentConfig = config as ServiceConfig.AgentConfig?
        argumentsField!!.setText((config as ServiceConfig.AgentConfig?)!!.getArguments(false))
        hideOption!!.setSelected((config as ServiceConfig.AgentConfig?)!!.isHide)
    }

    override fun saveConfig(config: RootedConfig) {
        super.saveConfig(config)
        val agentConfig = config as ServiceConfig.AgentConfig?
        (config as ServiceConfig.AgentConfig?)!!.setArguments(argumentsField!!.getText())
        (config as ServiceConfig.AgentConfig?)!!.setHide(hideOption!!.isSelected)
    }

    override fun addCustomControls(dialog: EntryTypeDialog) {
        // The base class adds the executable and identifier rows first, so the arguments row
        // appears below them.
        super.addCustomControls(dialog)
        add(JLabel("Arguments:"))
        // The arguments field is wrapped with the dialog's variable button, so variables can be
        // inserted into it.
        ComponentUtils.addWithHelp(
            dialog.getVariableSupport().createVariableButton(argumentsField),
            "growx|",
            this,
            "A space-separated list of optionally quoted arguments that will be passed to the executable when it is started by launchd."
        )
        // spanx lets the check box take the whole row, since it has no separate label.
        ComponentUtils.addWithHelp(
            hideOption,
            "spanx, growx|",
            this,
            "If this option is selected, the application will be started without a Dock icon and menu bar.\n" +
                    "This is useful for background applications that only show windows when needed."
        )
    }

    override fun getDescription(): String {
        return "Add a launch agent to the application bundle. Launch agents run as the user and are started when the user logs in.\n " +
                "They have access to the user interface.\n " +
                "<p>This is a replacement for the \"Add a startup executable\" action, which is not recommended for single bundle archives \n" +
                "because it does not remove the launch agent on uninstallation.</p>"
    }

    fun newAgentConfig(config: TransformableConfig): ServiceConfig.AgentConfig {
        return ServiceConfig.AgentConfig(config)
    }

    /**
     * Resets the panel to the state of a new entry: empty arguments and the option unchecked.
     */
    override fun clear() {
        super.clear()
        argumentsField!!.setText("")
        hideOption!!.setSelected(false)
    }

    override fun createConfig(config: TransformableConfig): RootedConfig? {
        return newAgentConfig(config)
    }

    /**
     * These values equal the component names assigned to the fields above, so the components can
     * be found by name.
     */
    companion object {
        const val HIDE_CHECKBOX_NAME = "hideCheckBox"
        const val ARGUMENTS_TEXT_FIELD_NAME = "argumentsTextField"
    }
}
