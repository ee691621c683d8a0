/*
 * Shows a macOS launcher's file associations and URL scheme handlers as an editable list, built on
 * ConfigListEditor with RootedConfig elements. The list selector is set up in init because
 * isAutoInitSelector returns false. Adding or editing an entry goes through createDialog, which
 * opens an AssociationEditor bound to the same options page. Every change marks the page's
 * LauncherWizard as modified. AssociationRenderer turns each element into JIDE styled-label
 * markup: an icon, a type label, then either the bold extension with its description or the bold
 * scheme.
 */
package com.install4j.associations

import com.welneria.internal.gui.Icons
import com.welneria.internal.gui.StyledLabelUtil
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer
import com.melmedor.config.RootedConfig
import com.melmedor.ui.variables.editor.ConfigListEditor
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.install4j.config.associations.FileAssociation
import com.install4j.config.associations.UrlHandler
import com.install4j.gui.concepts.launchers.LauncherWizard
import com.jidesoft.swing.StyledLabelBuilder
import javax.swing.Icon
import javax.swing.JList

class AssociationPanel(private val parent: MacOsLauncherOptionsPage) :
    ConfigListEditor<RootedConfig>(parent) {

    init {
        // initSelector is called here because isAutoInitSelector returns false.
        initSelector()
    }

    override fun isAutoInitSelector(): Boolean {
        return false
    }

    override fun createCellRenderer(): QuickSearchRenderer {
        return newRenderer()
    }

    protected fun newRenderer(): AssociationRenderer {
        return AssociationRenderer()
    }

    protected fun newEditor(): AssociationEditor {
        return AssociationEditor(parent)
    }

    /**
     * Elements are stored as they are, with no conversion between config and list element.
     */
    override fun toElement(e: RootedConfig): RootedConfig {
        return e
    }

    override fun modified() {
        // The page's wizard must be a LauncherWizard; if getWizard returns null, the !! below
        // throws.
        val wizard = parent.getWizard() as LauncherWizard?
        wizard!!.setModified(true)
    }

    override fun createDialog(): EntryTypeDialog? {
        return newEditor()
    }

    class AssociationRenderer : QuickSearchListCellRenderer() {

        protected override fun customizeStyledLabel(
            list: JList<*>?,
            value: Any?,
            index: Int,
            isSelected: Boolean,
            cellHasFocus: Boolean
        ) {
            // Style ranges are cleared after the super call because a Swing list reuses one
            // renderer instance for every row, so styling from an earlier row would otherwise
            // carry over.
            super.customizeStyledLabel(list, value, index, isSelected, cellHasFocus)
            // Opaque only while selected, so unselected rows show the list background.
            setOpaque(isSelected)
            clearStyleRanges()
            // A null value keeps only what the super call set, with no icon or styled text.
            if (value != null) {
                setIcon(iconFor(value))
                val sb = StringBuilder()
                // Example: a FileAssociation with extension pdf and description Document becomes
                // "File association {pdf:b} (Document)".
                sb.append(labelFor(value)).append(" ")
                appendDetails(sb, value)
                StyledLabelBuilder.setStyledText(this, sb.toString())
            }
        }

        private fun iconFor(value: Any?): Icon? {
            return if (value is FileAssociation) {
                AssociationPanel.Companion.fileIcon
            } else if (value is UrlHandler) {
                AssociationPanel.Companion.urlIcon
            } else null
        }

        /**
         * Any other element type gets a markup fallback label instead of failing.
         */
        private fun labelFor(value: Any?): String {
            return if (value is FileAssociation) {
                "File association"
            } else if (value is UrlHandler) {
                "URL scheme handler"
            } else "{unknown entry:f:(255,0,0)}"
        }

        private fun appendDetails(sb: StringBuilder, value: Any?) {
            if (value is FileAssociation) {
                // User text is escaped before it is embedded in the markup.
                val extension = StyledLabelUtil.escape(value.getExtension(false))
                appendBold(sb, extension)
                sb.append(" (" + StyledLabelUtil.escape(value.getDescription(false) + ")"))
            } else if (value is UrlHandler) {
                val scheme = StyledLabelUtil.escape(value.getScheme(false))
                appendBold(sb, scheme)
            }
        }

        // Appends the text as bold styled-label markup
        private fun appendBold(sb: StringBuilder, value: String) {
            sb.append("{")
            // The value is inserted verbatim, so callers must escape it first.
            sb.append(value)
            sb.append(":b}")
        }
    }

    /**
     * The icons are created once and shared by every renderer.
     */
    companion object {
        private val fileIcon: Icon = Icons.FILE_ASSOCIATION
        private val urlIcon: Icon = Icons.URL_HANDLER
    }
}
