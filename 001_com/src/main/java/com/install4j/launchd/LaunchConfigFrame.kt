/*
 * Dialog for adding or editing launch entries of an AgentsAndDaemonsStep; its owner and frames
 * come from that step, and initialize runs once construction is done. The entry types it offers
 * are the LaunchType constants, each pairing a config class with the panel that edits it.
 */
package com.install4j.launchd

import com.melmedor.ui.variables.editor.EntryAction
import com.melmedor.ui.variables.editor.EntryTypeDialog
import kotlin.enums.EnumEntries

class LaunchConfigFrame(private val panel: AgentsAndDaemonsStep) : EntryTypeDialog(
    panel.getDialogOwner(),
    panel.getFrame(),
    panel.getFrame()
) {

    init {
        initialize()
    }

    fun getPanel(): AgentsAndDaemonsStep {
        return panel
    }

    override fun getTitleText(): String {
        return "Define Launch Agents and Daemons"
    }

    override fun getFrameWidth(): Int {
        return -600
    }

    protected fun getEntries(): EnumEntries<LaunchType> {
        return LaunchType.entries
    }

    override fun getEntryTypes(): List<EntryAction> {
        return getEntries()
    }
}
