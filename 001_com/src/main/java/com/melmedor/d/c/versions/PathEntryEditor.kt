/*
 * Base for the class path and module path list editors. Subclasses choose the mode and the dialog.
 * This class stores entries unconverted, flags the owner's wizard as modified on each change, and
 * renders rows. Every dialog request goes through entryEditor, which calls applyEntries(dirty)
 * before returning the dialog. The nested renderer maps each config type to a type icon, a type
 * label and a bold detail, and puts an error marker in front for fail-on-error entries.
 */
package com.melmedor.d.c.versions

import com.welneria.internal.gui.CompositeIcon
import com.welneria.internal.gui.GuiUtil
import com.welneria.internal.gui.Icon2
import com.welneria.internal.gui.IconColor
import com.welneria.internal.gui.Icons
import com.welneria.internal.gui.StyledLabelUtil
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer
import com.melmedor.AppUi
import com.melmedor.config.ClasspathMode
import com.melmedor.config.RootedConfig
import com.melmedor.b.settings.ErrorHandlingConfig
import com.melmedor.config.settings.entries.ArchiveConfig
import com.melmedor.config.settings.entries.CompilerVariableConfig
import com.melmedor.config.settings.entries.DirectoryConfig
import com.melmedor.config.settings.entries.DirectoryScanConfig
import com.melmedor.config.settings.entries.EnvVarConfig
import com.melmedor.ui.config.JavaInvocationConfigPanel
import com.melmedor.ui.variables.editor.ConfigListEditor
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.jidesoft.swing.StyledLabelBuilder
import javax.swing.Icon
import javax.swing.JList

abstract class PathEntryEditor(val owner: JavaInvocationConfigPanel) :
    ConfigListEditor<RootedConfig>(owner) {

    /**
     * Passed to applyEntries on each dialog request. Nothing in this class sets it, so callers
     * control its value.
     */
    var dirty: Boolean = false

    abstract fun getEntryType(): ClasspathMode

    protected abstract fun createEntryEditor(): EntryEditor

    protected open val entryEditor: EntryEditor
        get() {
            // A null dialog, or one that is not an EntryEditor, throws here.
            val editor = super.getDialog()!! as EntryEditor
            editor.applyEntries(dirty)
            return editor
        }

    override fun toElement(entry: RootedConfig): RootedConfig {
        return entry
    }

    override fun modified() {
        // Any change to the list marks the whole wizard as modified.
        owner.wizard.setModified(true)
    }

    /**
     * Goes through entryEditor so each dialog request first applies the dirty state. It calls
     * super.getDialog(), so there is no recursion back here.
     */
    override fun getDialog(): EntryTypeDialog? {
        return entryEditor
    }

    override fun createCellRenderer(): QuickSearchRenderer? {
        // Subclasses override newCellRenderer to change rendering, and its result must be a
        // QuickSearchRenderer for this cast to succeed.
        return newCellRenderer() as QuickSearchRenderer?
    }

    protected open fun newCellRenderer(): EntryListCellRenderer {
        return EntryListCellRenderer()
    }

    class EntryListCellRenderer : QuickSearchListCellRenderer() {
        private val iconComponent = CompositeIcon()

        override fun customizeStyledLabel(
            list: JList<*>?,
            value: Any?,
            index: Int,
            isSelected: Boolean,
            cellHasFocus: Boolean
        ) {
            // Opaque only when selected, so unselected rows let the list background show through.
            isOpaque = isSelected
            val sb = StringBuilder()
            val rendererInfo = describe(value)
            if (rendererInfo != null) {
                // First slot holds the error marker or a placeholder and second slot the type
                // icon, so every row carries two icons.
                iconComponent.setIcons(arrayOf(getIconFor(value), rendererInfo.icon))
                icon = iconComponent
                sb.append(rendererInfo.type)
                sb.append(" {")
                // The detail is escaped so that braces or colons in it cannot break the markup;
                // for example, a scanned "lib" becomes "Scan directory {lib:bold}".
                sb.append(StyledLabelUtil.escape(rendererInfo.detail))
                sb.append(":bold")
                sb.append("}")
                if (value is CompilerVariableConfig) {
                    // Adds a grey suffix; for example, separator ";" with prefix "lib/" gives "
                    // {(separator ;, relative prefix 'lib/'):f:(128,128,128)}".
                    sb.append(" {(separator ").append(StyledLabelUtil.escape(value.getPathSeparator(false)))
                    if (value.isRelativePathEnabled) {
                        sb.append(", relative prefix '").append(StyledLabelUtil.escape(value.getRelativePrefix(false))).append("'")
                    }
                    sb.append("):f:(128,128,128)}")
                }
            } else {
                // Unrecognised values show red "unknown entry" text with no icon.
                icon = null
                sb.append("{unknown entry:f:(255,0,0)}")
            }
            // Earlier style ranges are cleared because the same renderer component draws every
            // row.
            clearStyleRanges()
            StyledLabelBuilder.setStyledText(this, sb.toString())
        }

        private fun describe(value: Any?): RendererInfo? {
            // Types are tested in this order and the first match wins; any other value gives null.
            return if (value is DirectoryScanConfig) {
                RendererInfo(
                    folderIcon as Icon,
                    value.getPath(false),
                    "Scan directory"
                )
            } else if (value is DirectoryConfig) {
                RendererInfo(
                    directoryIcon as Icon,
                    value.getPath(false),
                    "Directory"
                )
            } else if (value is ArchiveConfig) {
                RendererInfo(
                    archiveIcon as Icon,
                    value.getPath(false),
                    "Archive"
                )
            } else if (value is EnvVarConfig) {
                RendererInfo(
                    envVarIcon as Icon,
                    value.getVariableName(false),
                    "Environment variable"
                )
            } else if (value is CompilerVariableConfig) {
                RendererInfo(
                    variableIcon as Icon,
                    value.getVariableName(false),
                    "Compiler variable"
                )
            } else {
                null
            }
        }

        private fun getIconFor(value: Any?): Icon {
            // Only an ErrorHandlingConfig with isFailOnError set gets the error marker.
            if (value is ErrorHandlingConfig && value.isFailOnError) {
                return errorIcon as Icon
            }
            return GuiUtil.placeholderIcon
        }

        /**
         * Per-row data: the type icon, the path or variable name shown in bold, and the type
         * label.
         */
        data class RendererInfo(
            val icon: Icon,
            val detail: String,
            val type: String
        )
    }

    companion object {

        /**
         * Icons load once and are shared by all renderers, and only the error marker is tinted.
         */
        private val errorIcon = AppUi.loadSvgImage("fail_on_error.svg").withColor(IconColor.error)
        @JvmField
        val folderIcon: Icon2 = AppUi.loadSvgImage("folder_scan.svg")
        @JvmField
        val directoryIcon = Icons.DIRECTORY
        @JvmField
        val archiveIcon: Icon2 = AppUi.loadSvgImage("archive.svg")
        private val envVarIcon = AppUi.loadSvgImage("envvar.svg")
        private val variableIcon = AppUi.loadSvgImage("variable.svg")
    }
}
