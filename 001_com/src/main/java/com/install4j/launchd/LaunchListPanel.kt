/*
 * Editable list of the launch agents and daemons defined in an AgentsAndDaemonsStep, built on
 * ConfigListEditor with the step's dialog parent. The selector is set up in init because
 * isAutoInitSelector returns false. New and edited entries go through a LaunchConfigFrame for the
 * same step, and every change is reported to the step's MediaFileWizard. LaunchEntryRenderer turns
 * each ServiceConfig into styled-label markup with a type icon and label, the bold identifier, and
 * the executable in parentheses.
 */
package com.install4j.launchd

import com.welneria.internal.gui.StyledLabelUtil
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer
import com.melmedor.config.RootedConfig
import com.melmedor.ui.variables.editor.ConfigListEditor
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.install4j.Dialogs
import com.install4j.config.service.ServiceConfig
import com.install4j.ui.mediafile.MediaFileWizard
import com.jidesoft.swing.StyledLabelBuilder
import javax.swing.Icon
import javax.swing.JList

class LaunchListPanel(private val parent: AgentsAndDaemonsStep) : ConfigListEditor<RootedConfig>(parent.dialogParent) {

    protected fun toConfig(entry: RootedConfig): ServiceConfig {
        // Any element that is not a ServiceConfig throws ClassCastException, and toElement passes
        // through here.
        return entry as ServiceConfig
    }

    override fun isAutoInitSelector(): Boolean {
        return false
    }

    protected fun newRenderer(): LaunchEntryRenderer {
        return LaunchEntryRenderer()
    }

    init {
        initSelector()
    }

    override fun modified() {
        // Throws if the step's wizard is null or not a MediaFileWizard.
        val mediaFileWizard: MediaFileWizard = parent.getWizard() as MediaFileWizard
        mediaFileWizard.modified()
    }

    protected fun newEditor(): LaunchConfigFrame {
        return LaunchConfigFrame(parent)
    }

    override fun toElement(entry: RootedConfig): RootedConfig {
        return toConfig(entry)
    }

    override fun createCellRenderer(): QuickSearchRenderer? {
        return newRenderer()
    }

    override fun createDialog(): EntryTypeDialog? {
        return newEditor()
    }

    class LaunchEntryRenderer : QuickSearchListCellRenderer() {

        override fun customizeStyledLabel(
            list: JList<*>?,
            value: Any?,
            index: Int,
            isSelected: Boolean,
            cellHasFocus: Boolean
        ) {
            super.customizeStyledLabel(list, value, index, isSelected, cellHasFocus)
            // Opaque only while selected; clearing the style ranges drops styling left from the
            // previous row painted with this renderer.
            setOpaque(isSelected)
            clearStyleRanges()
            if (value != null) {
                setIcon(iconFor(value))
                val sb: StringBuilder = StringBuilder()
                // Example: an agent with identifier com.example.app and executable bin/app yields
                // "Launch agent {com.example.app:b} (bin/app)".
                sb.append(labelFor(value)).append(" ")
                appendDetails(sb, value)
                StyledLabelBuilder.setStyledText(this, sb.toString())
            }
        }

        private fun iconFor(value: Any?): Icon? {
            return if (value is ServiceConfig.AgentConfig) {
                LaunchListPanel.Companion.agentIcon
            } else if (value is ServiceConfig.DaemonConfig) {
                LaunchListPanel.Companion.daemonIcon
            } else null
        }

        /**
         * Any other element type gets a markup fallback label.
         */
        private fun labelFor(value: Any?): String {
            return if (value is ServiceConfig.AgentConfig) {
                "Launch agent"
            } else if (value is ServiceConfig.DaemonConfig) {
                "Launch daemon"
            } else "{unknown entry:f:(255,0,0)}"
        }

        private fun appendDetails(sb: StringBuilder?, value: Any?) {
            // Details are added only for ServiceConfig values; anything else shows just its label.
            if (value is ServiceConfig) {
                val identifier: String = value.getIdentifier(false)
                appendBold(sb, identifier)
                sb!!.append(" (" + StyledLabelUtil.escape(value.getExecutable(false) + ")"))
            }
        }

        // Appends the text as bold styled-label markup
        private fun appendBold(sb: StringBuilder?, value: String?) {
            sb!!.append("{")
            // The value is escaped here, so callers pass the raw identifier.
            sb.append(StyledLabelUtil.escape(value!!))
            sb.append(":b}")
        }
    }

    companion object {
        /**
         * The icons are loaded once and shared by all rows.
         */
        private val agentIcon: Icon = Dialogs.loadIcon("launch_agent.svg")
        private val daemonIcon: Icon = Dialogs.loadIcon("launch_daemon.svg")
    }
}
