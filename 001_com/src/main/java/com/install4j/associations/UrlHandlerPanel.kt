/*
 * Edits one UrlHandler in the association dialog with just a scheme field and a role choice: a
 * config's values load into them, are written back on save and reset on clear, and the scheme must
 * be non-empty to accept the entry. Unlike the file association panel it has no icon or handler
 * rank.
 */
package com.install4j.associations

import com.welneria.internal.gui.ComponentUtils
import com.welneria.internal.gui.MultiLineLabel
import com.welneria.internal.gui.OptionComboBox
import com.welneria.internal.gui.w.UndoableTextField
import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.ui.variables.editor.EntryPanel
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.install4j.config.associations.FileAssociation
import com.install4j.config.associations.Role
import com.install4j.config.associations.UrlHandler
import net.miginfocom.swing.MigLayout
import javax.swing.JLabel

class UrlHandlerPanel : EntryPanel() {

    private val schemeField = UndoableTextField().apply {
        name = DESCRIPTION_TEXT_FIELD
    }
    private val roleDropDown = OptionComboBox(*Role.entries.toTypedArray()).apply {
        name = ROLE_DROP_DOWN
    }

    override fun loadConfig(config: RootedConfig) {
        // The cast throws ClassCastException for configs other than UrlHandler.
        val entry = config as UrlHandler;
        schemeField.text = entry.getScheme(false)
        roleDropDown.select(entry.getRole())
    }

    override fun saveConfig(config: RootedConfig) {
        val entry = config as UrlHandler
        // The scheme is stored as typed; nothing here strips a colon or checks its form.
        entry.setScheme(schemeField.text)
        entry.setRole(roleDropDown.getSelected())
    }

    fun createEntry(parentSet: TransformableConfig): UrlHandler {
        return UrlHandler(parentSet)
    }

    override fun createConfig(parentSet: TransformableConfig): RootedConfig {
        return createEntry(parentSet)
    }

    override fun buildUi(dialog: EntryTypeDialog) {
        // Same two-column layout as the file association panel: each label and its field make one
        // row.
        layout = MigLayout("insets 0, wrap", "[][grow]")

        add(JLabel("URL Scheme:"))
        ComponentUtils.addField(
            dialog.variableSupport.createVariableButton(schemeField),
            "growx|",
            this,
            "The scheme for which the URL handler should be created. Must not include the trailing colon. For example, the scheme <tt>hello</tt> will match URLs like <tt>hello://world</tt>."
        )

        add(JLabel("Role:"))
        ComponentUtils.addField(roleDropDown, "growx|", this, "The role the application can take for this URL handler.")

        add(
            MultiLineLabel("Add a URL scheme handler to the Info.plist file of the launcher."),
            "newline para, spanx, grow, w 100"
        )
    }

    override fun clear() {
        schemeField.text = ""
        // The role default comes from FileAssociation, so both panels reset to the same role.
        roleDropDown.select(FileAssociation.DEFAULT_ROLE)
    }

    override fun validateEntry(): Boolean {
        // Only the scheme is required; the role is not checked.
        return checkFieldNotEmpty(schemeField, "a URL scheme")
    }

    companion object {
        const val DESCRIPTION_TEXT_FIELD = "descriptionTextField"
        const val ROLE_DROP_DOWN = "roleDropDown"
    }
}
