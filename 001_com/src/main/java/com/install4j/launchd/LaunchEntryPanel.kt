/*
 * Base panel for editing one launchd entry, holding the executable path and identifier shared by
 * agents and daemons. buildUi fixes the order: a two-column MigLayout, then the rows from
 * addCustomControls (which subclasses extend after calling super), then a hint built from the
 * subclass's getDescription. loadConfig and saveConfig copy the two fields between the controls
 * and a ServiceConfig, clear empties them, and validateEntry requires both to be non-empty. The
 * file chooser button finds the project's MainFrame through the enclosing LaunchConfigFrame to get
 * its start directories.
 */
package com.install4j.launchd

import com.welneria.internal.annotations.Localizable
import com.welneria.internal.gui.ChooserUtils
import com.welneria.internal.gui.ComponentUtils
import com.welneria.internal.gui.GuiUtil
import com.welneria.internal.gui.HintComponent
import com.welneria.internal.gui.w.UndoableTextField
import com.melmedor.config.RootedConfig
import com.melmedor.ui.variables.editor.EntryPanel
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.install4j.config.service.ServiceConfig
import com.install4j.ui.MainFrame
import net.miginfocom.swing.MigLayout
import java.io.File
import javax.swing.JLabel
import javax.swing.SwingUtilities

abstract class LaunchEntryPanel : EntryPanel() {
    private val executableField = UndoableTextField().apply {
        name = "executableTextField"
    }
    private val chooserButton = ChooserUtils.createChooserButton().apply {
        name = "executableChooserButton"
        // Opens a file chooser and writes the chosen path into the executable field; if the
        // chooser returns null, the field is left unchanged.
        addActionListener {
            val frame = findFrame()
            // The chooser is parented to the active window and takes the project directory and the
            // default directory from the main frame.
            val newFile: File? = ChooserUtils.chooseFile(
                GuiUtil.getActiveWindow(), frame.getProjectDirectory(), "Choose Executable",
                null, null, frame.getDefaultDirectory(false), null
            )
            if (newFile != null) {
                executableField!!.setText(newFile.path)
            }
        }
    }
    private val identifierField = UndoableTextField().apply {
        name = "identifierTextField"
    }

    /**
     * Requires this panel to be inside a LaunchConfigFrame. Otherwise configFrame is null and the !!
     * throws.
     */
    private fun findFrame(): MainFrame {
        val configFrame: LaunchConfigFrame? = SwingUtilities.getAncestorOfClass(
            LaunchConfigFrame::class.java, this
        ) as LaunchConfigFrame?
        return configFrame!!.getPanel().getFrame()
    }

    override fun loadConfig(config: RootedConfig) {
        // Any RootedConfig that is not a ServiceConfig throws ClassCastException here.
        val serviceConfig = config as ServiceConfig?
        executableField!!.setText((config as ServiceConfig?)!!.getExecutable(false))
        identifierField!!.setText((config as ServiceConfig?)!!.getIdentifier(false))
    }

    override fun saveConfig(config: RootedConfig) {
        val serviceConfig = config as ServiceConfig?
        (config as ServiceConfig?)!!.setExecutable(executableField!!.getText())
        (config as ServiceConfig?)!!.setIdentifier(identifierField!!.getText())
    }

    /**
     * final, so subclasses can add rows only through addCustomControls, and the hint always stays
     * last.
     */
    final override fun buildUi(dialog: EntryTypeDialog) {
        // With wrap and two column specs, each row holds a label in the first column and its field
        // in the growing second column.
        setLayout(MigLayout("insets 0, wrap", "[][grow]"))
        addCustomControls(dialog)
        // The hint starts a new row with paragraph spacing and spans both columns.
        add(HintComponent(getDescription()), "newline para, spanx, grow, w 100")
    }

    protected open fun addCustomControls(dialog: EntryTypeDialog) {
        add(JLabel("Executable:"))
        // The executable field gets both a variable button and the file chooser button, combined
        // into one component.
        ComponentUtils.addWithHelp(
            ChooserUtils.combineWithButton(dialog.getVariableSupport().createVariableButton(executableField), chooserButton),
            "growx|",
            this,
            "The path to the executable that should be run by <tt>launchd</tt>. This is the path from the distribution tree."
        )
        add(JLabel("Identifier:"))
        ComponentUtils.addWithHelp(
            dialog.getVariableSupport().createVariableButton(identifierField),
            "growx|",
            this,
            "Identifiers for macOS launch daemons and agents are unique strings, usually written in reverse-DNS form such as <tt>com.company.appname</tt>"
        )
    }

    protected abstract fun getDescription(): String

    override fun clear() {
        identifierField!!.setText("")
        executableField!!.setText("")
    }

    /**
     * The check short-circuits, so the identifier is checked only after the executable passes.
     */
    override fun validateEntry(): Boolean {
        return (checkFieldNotEmpty(
            executableField,
            "the executable"
        )
                && checkFieldNotEmpty(identifierField, "the identifier"))
    }

    companion object {
        /**
         * These values equal the component names assigned to the fields above.
         */
        const val IDENTIFIER_TEXT_FIELD_NAME = "identifierTextField"
        const val EXECUTABLE_TEXT_FIELD_NAME = "executableTextField"
        const val EXECUTABLE_CHOOSER_BUTTON_NAME = "executableChooserButton"

        @JvmStatic
        @Localizable
        protected fun localizationMarker() {
        }
    }
}
