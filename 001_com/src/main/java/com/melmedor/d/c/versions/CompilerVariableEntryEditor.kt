/*
 * Edits one compiler-variable entry. The variable name and separator live in a
 * VariableEditorPanel, and an optional relative prefix is switched on by a checkbox. buildUi must
 * run before clear, loadConfig, saveConfig or validateEntry, because they use the lateinit
 * entryPanel that it creates. loadConfig and saveConfig cast to CompilerVariableConfig, so they
 * accept only entries made by createConfig.
 */
package com.melmedor.d.c.versions

import com.welneria.internal.gui.BorderUtils
import com.welneria.internal.gui.KeyMappings
import com.welneria.internal.gui.MultiLineLabel
import com.welneria.internal.gui.w.UndoableTextField
import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.config.settings.entries.CompilerVariableConfig
import com.melmedor.ui.variables.editor.EntryPanel
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.melmedor.ui.variables.editor.VariableEditorPanel
import javax.swing.JCheckBox
import javax.swing.JTextField
import net.miginfocom.swing.MigLayout

class CompilerVariableEntryEditor : EntryPanel() {

    private lateinit var entryPanel: VariableEditorPanel
    private val relativePathCheckBox = JCheckBox("Relative path prefix:")
    /**
     * Passed through BorderUtils.bindEnabled together with the checkbox, then cast back so the
     * field keeps its concrete type.
     */
    private val prefixField: UndoableTextField =
        BorderUtils.bindEnabled(UndoableTextField(), relativePathCheckBox) as UndoableTextField

    override fun buildUi(dialog: EntryTypeDialog) {
        // The validator lambda sends empty-field checks from the panel to this class's
        // checkFieldNotEmpty, along with the field's display name.
        entryPanel = VariableEditorPanel(
            dialog.variableSupport,
            { field: JTextField, name: String? -> checkFieldNotEmpty(field, name) })
        entryPanel.add(relativePathCheckBox)
        // prefixField is never added to the layout directly; the button built around it here takes
        // its place in the row.
        val prefixVariableButton = dialog.variableSupport.createVariableButton(prefixField, true)
        entryPanel.add(prefixVariableButton, "growx")

        entryPanel.add(
            KeyMappings(
                "If enabled, just use the file names without path information and prepend the relative path.<br/>The relative path may be empty to transform absolute paths to paths directly in the installation directory.",
                prefixVariableButton,
                relativePathCheckBox
            )
        )
        // Single wrapping column; the explanation row gets an unrelated gap above it and takes the
        // leftover height.
        layout = MigLayout("insets 0, wrap", "[grow]", "[]unrel[grow]")
        add(entryPanel, "growx")
        add(
            MultiLineLabel(
                "Reads a compiler variable that contains a list of relative JAR files paths, separated with the specified separator. The files are resolved in the distribution tree, absolute file names will not work."
            ),
            "grow, w 100"
        )
    }

    override fun clear() {
        entryPanel.reset()
        relativePathCheckBox.isSelected = false
        // An empty prefix with the box unchecked is the state of a fresh entry.
        prefixField.text = ""
    }

    override fun createConfig(config: TransformableConfig): RootedConfig {
        return CompilerVariableConfig(config)
    }

    /**
     * Only the variable panel's fields are checked, and the prefix may stay empty, as the help
     * text allows.
     */
    override fun validateEntry(): Boolean {
        return entryPanel.validateFields()
    }

    override fun loadConfig(entry: RootedConfig) {
        val variableConfig = entry as CompilerVariableConfig
        entryPanel.variableName = variableConfig.getVariableName(false)
        entryPanel.pathSeparator = variableConfig.getPathSeparator(false)
        relativePathCheckBox.isSelected = variableConfig.isRelativePathEnabled
        prefixField.text = variableConfig.getRelativePrefix(false)
    }

    override fun saveConfig(entry: RootedConfig) {
        val variableConfig = entry as CompilerVariableConfig
        variableConfig.setVariableName(entryPanel.variableName)
        variableConfig.setPathSeparator(entryPanel.pathSeparator)
        variableConfig.isRelativePathEnabled = relativePathCheckBox.isSelected
        // Characters up to ' ' are trimmed from both ends, so " lib/ " is saved as "lib/". An
        // empty result is still saved.
        variableConfig.setRelativePrefix(prefixField.text.trim { it <= ' ' })
    }
}
