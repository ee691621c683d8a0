/*
 * Edits one FileAssociation inside the association dialog: a config's values are copied into five
 * fields on load, written back on save and reset to fixed defaults on clear, with an extension and
 * a description required before an entry is accepted. New configs come from createConfig under a
 * given parent. The icon chooser reaches up to the enclosing AssociationEditor for its plist
 * context, so that button only works once the panel sits inside that dialog.
 */
package com.install4j.associations

import com.welneria.internal.gui.BrowseButtons
import com.welneria.internal.gui.ComponentUtils
import com.welneria.internal.gui.MultiLineLabel
import com.welneria.internal.gui.OptionComboBox
import com.welneria.internal.gui.w.UndoableTextField
import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.ui.variables.editor.EntryPanel
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.install4j.config.associations.FileAssociation
import com.install4j.config.associations.HandlerRank
import com.install4j.config.associations.Role
import com.install4j.iconsettings.AbstractIconPanel
import net.miginfocom.swing.MigLayout
import javax.swing.JLabel
import javax.swing.SwingUtilities

class FileAssociationPanel : EntryPanel() {

    /**
     * Each component gets a fixed name from the companion constants, so it can be looked up by
     * name.
     */
    private val extensionField = UndoableTextField().apply {
        name = EXTENSION_TEXT_FIELD
    }
    private val descriptionField = UndoableTextField().apply {
        name = DESCRIPTION_TEXT_FIELD
    }
    private val iconFileField = UndoableTextField().apply {
        name = ICON_FILE_TEXT_FIELD
    }
    private val iconChooserButton = BrowseButtons.create().apply {
        name = ICON_CHOOSER_BUTTON
        // The enclosing AssociationEditor is found by walking up the Swing parents, and the !!
        // throws a NullPointerException if the panel is not inside one when clicked; its plist
        // context goes to the chooser along with iconFileField.
        addActionListener {
            AbstractIconPanel.chooseIcnsFile(
                this,
                (SwingUtilities.getAncestorOfClass(
                    AssociationEditor::class.java,
                    this@FileAssociationPanel
                )!! as AssociationEditor).getOptionsPage().plistContext,
                iconFileField
            )
        };
    }
    /**
     * Offers every Role constant in declaration order; the handler rank drop-down below does the
     * same for HandlerRank.
     */
    private val roleDropDown = OptionComboBox(*Role.entries.toTypedArray()).apply {
        name = ROLE_DROP_DOWN
    }
    private val handlerRankDropDown = OptionComboBox(*HandlerRank.entries.toTypedArray()).apply {
        name = HANDLER_RANK_DROP_DOWN
    }


    /**
     * The cast throws ClassCastException for any config that is not a FileAssociation, so this
     * panel must only be paired with FILE_ASSOCIATION entries.
     */
    override fun loadConfig(config: RootedConfig) {
        val entry = config as FileAssociation;
        extensionField.text = entry.getExtension(false)
        descriptionField.text = entry.getDescription(false)
        iconFileField.text = entry.getIconFile(false)
        roleDropDown.select(entry.getRole())
        handlerRankDropDown.select(entry.getHandlerRank())
    }

    override fun saveConfig(config: RootedConfig) {
        val entry = config as FileAssociation
        // Field text is stored as typed, without trimming.
        entry.setExtension(extensionField.text)
        entry.setDescription(descriptionField.text)
        entry.setIconFile(iconFileField.text)
        entry.setRole(roleDropDown.getSelected())
        entry.setHandlerRank(handlerRankDropDown.getSelected())
    }

    fun createEntry(parentSet: TransformableConfig): FileAssociation {
        return FileAssociation(parentSet)
    }

    /**
     * Delegates to createEntry, whose return type is the narrower FileAssociation.
     */
    override fun createConfig(parentSet: TransformableConfig): RootedConfig {
        return createEntry(parentSet)
    }

    override fun buildUi(dialog: EntryTypeDialog) {
        // Two columns, labels then a growing field column; with wrap, each label and its field
        // form one row.
        layout = MigLayout("insets 0, wrap", "[][grow]")

        add(JLabel("Extension:"))
        ComponentUtils.addField(
            dialog.variableSupport.createVariableButton(extensionField),
            "growx|",
            this,
            "The file extension for which the file association should be created. Must not include the leading dot. Multiple extensions can be separated with a comma."
        )

        add(JLabel("Description:"))
        ComponentUtils.addField(
            dialog.variableSupport.createVariableButton(descriptionField),
            "growx|",
            this,
            "A description that is presented to the user for the file association"
        )

        add(JLabel("Icon file:"))
        ComponentUtils.addField(
            BrowseButtons.attach(dialog.variableSupport.createVariableButton(iconFileField), iconChooserButton),
            "growx|",
            this,
            "An optional icon file (*.icns) for the file association on macOS. If empty, a default icon will be used."
        )

        add(JLabel("Role:"))
        ComponentUtils.addField(roleDropDown, "growx|", this, "The role the application can take for this file type")

        add(JLabel("Handler rank:"))
        ComponentUtils.addField(
            handlerRankDropDown,
            "growx|",
            this,
            "The rank that the association will take for this file type"
        )

        // The note starts a new row with paragraph spacing and spans both columns.
        add(
            MultiLineLabel("Add a file association to the Info.plist file of the launcher."),
            "newline para, spanx, grow, w 100"
        )
    }

    /**
     * Text fields go empty and the drop-downs go back to FileAssociation.DEFAULT_ROLE and
     * HandlerRank.DEFAULT.
     */
    override fun clear() {
        extensionField.text = ""
        descriptionField.text = ""
        iconFileField.text = ""
        roleDropDown.select(FileAssociation.DEFAULT_ROLE)
        handlerRankDropDown.select(HandlerRank.DEFAULT)
    }

    override fun validateEntry(): Boolean {
        // The && short-circuits, so a missing extension stops the check before the description is
        // looked at.
        return checkFieldNotEmpty(extensionField, "an extension") &&
                checkFieldNotEmpty(descriptionField, "a description")
    }

    companion object {
        const val EXTENSION_TEXT_FIELD = "extensionTextField"
        const val DESCRIPTION_TEXT_FIELD = "descriptionTextField"
        const val ICON_FILE_TEXT_FIELD = "iconFileTextField"
        const val ICON_CHOOSER_BUTTON = "iconChooserButton"
        const val ROLE_DROP_DOWN = "roleDropDown"
        const val HANDLER_RANK_DROP_DOWN = "handlerRankDropDown"
    }
}
