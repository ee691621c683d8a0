/*
 * Keeps the editable list of module-related config entries (single modules, the module set, JMOD
 * files and JMOD directories) and renders each one. Module entries whose name holds several
 * comma-separated names are split into one entry per name, both when added and when renamed.
 * canAdd drops duplicate module names silently and rejects a second module set with a warning. The
 * cell renderer builds styled label text from each entry's kind and name and marks JMOD paths that
 * do not exist in red. Changes are announced as a CONFIG_MODIFIED property change.
 */
package com.install4j.jdk.selection

import com.welneria.internal.gui.Icons
import com.welneria.internal.gui.StyledLabelUtil
import com.welneria.internal.gui.ThemeColors
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer
import com.melmedor.config.ConfigProvider
import com.melmedor.config.RootedConfig
import com.melmedor.launcher.PathUtils
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.melmedor.undo.ListEditorBase
import com.install4j.Dialogs
import com.install4j.config.advanced.ModuleList.JModDirectory as JmodDirectoryEntry
import com.install4j.config.advanced.ModuleList.JModFile as JmodEntry
import com.install4j.config.advanced.ModuleList.ExcludableModule as ModuleEntry
import com.install4j.config.advanced.ModuleList.DefaultModules as ModuleSetEntry
import com.install4j.ui.MainFrame
import com.jidesoft.swing.StyledLabelBuilder
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JOptionPane

open class ModuleList(
    component: JComponent,
    private val config: MainFrame,
    private val jdkConfig: BaseConfigProvider,
) : ListEditorBase<RootedConfig>(component, config) {

    init {
        // Called here because isAutoInitSelector returns false. Kotlin assigns the constructor
        // properties config and jdkConfig before this init block runs, but after the base class
        // constructor has run.
        initSelector()
    }

    override fun isAutoInitSelector(): Boolean = false

    protected open fun createModuleSelector(): DefineModuleEntryDialog =
        DefineModuleEntryDialog(this, config, jdkConfig)

    /**
     * The list elements are the config objects themselves, so no conversion takes place.
     */
    override fun toElement(variableConfig: RootedConfig): RootedConfig = variableConfig

    protected open fun createRenderer(): ModuleCellRenderer {
        return ModuleCellRenderer(jdkConfig)
    }

    /**
     * Adds an element. A module entry with comma-separated names is added as one entry per module name.
     */
    override fun addConfig(config: RootedConfig) {
        // The incoming entry itself is never added, only copies of it, and each copy keeps its
        // excluded flag. A copy whose name is already in the list is skipped by canAdd.
        if (config is ModuleEntry) {
            // Example: "java.base,,java.sql" yields two entries, because blank parts are dropped;
            // parts are trimmed.
            splitModuleNames(config).forEach { name ->
                val entry = copyEntry(name, config)
                if (canAdd(entry)) {
                    addElement(entry)
                }
            }
        } else {
            super.addConfig(config)
        }
    }

    override fun onElementRenamed(element: RootedConfig, oldName: String) {
        // The index is taken before any insertion, so the split names land right after the edited
        // entry. E.g. editing index 4 to "a, b, c" keeps "a" at 4 and inserts "b" at 5 and "c" at
        // 6.
        val index = elementsInternal.indexOf(element)
        if (element is ModuleEntry) {
            val elementName = element.getName(false)
            if (elementName.contains(",")) {
                // the edited entry keeps the first name, the other names become new entries after it
                splitModuleNames(element).forEachIndexed { idx, name ->
                    if (idx == 0) {
                        // The first name is set before the copies are checked, so a copy equal to
                        // it is rejected as a duplicate.
                        element.setName(name)
                    } else {
                        val entry = copyEntry(name, element)
                        if (canAdd(entry)) {
                            insertElementAt(entry, index + idx)
                            elementAdded(entry)
                        }
                    }
                }
            }
        }
        // The edited entry is checked again after splitting, and it is removed if its name now
        // duplicates another entry. The rename is reported only when the name really changed. E.g.
        // "java.sql" edited to "java.sql, java.xml" keeps "java.sql" and only adds "java.xml".
        if (removeIfInvalid(element, index)) {
            if (oldName != element.getName()) {
                super.onElementRenamed(element, oldName)
            }
        }
    }

    /**
     * Returns true when the element stays in the list, and false after removing it at index and
     * firing the removal.
     */
    private fun removeIfInvalid(element: RootedConfig, index: Int): Boolean {
        if (!canAdd(element)) {
            removeIndex(index)
            elementsRemoved(intArrayOf(index), listOf<RootedConfig>(element))
            return false
        } else {
            return true
        }
    }

    private fun splitModuleNames(element: ModuleEntry): List<String> {
        // Parts are trimmed and blank parts are dropped. A name of only commas or spaces yields an
        // empty list.
        return element.getName(false).split(",").map { it.trim() }.filter { it.isNotBlank() }
    }

    /**
     * The copy shares the original's root, and only the name and excluded flag are carried over.
     */
    private fun copyEntry(name: String, element: ModuleEntry) = ModuleEntry(element.getRoot()).also {
        it.setName(name)
        it.setExcluded(element.getExcluded())
    }

    override fun modified() {
        // Old true and new false always differ, so every call fires the event.
        firePropertyChange(CONFIG_MODIFIED, true, false)
    }

    override fun canAdd(element: RootedConfig?): Boolean {
        for (e in elementsInternal) {
            // Skipping by identity lets an element already in the list be checked again after a
            // rename without matching itself.
            if (e === element) {
                continue
            }
            // A second module set is rejected with a warning, while a duplicate module name is
            // rejected silently in the check below.
            if (element is ModuleSetEntry && e is ModuleSetEntry) {
                Dialogs.showInfoDialog(
                    this,
                    "This entry can only be contained once in the list of module elements.",
                    null,
                    JOptionPane.WARNING_MESSAGE
                )
                return false
            }
            // Names are compared exactly, so "java.sql" and "Java.sql" both count as separate
            // modules.
            if (element is ModuleEntry && e is ModuleEntry && element.getName(false) == e.getName(false)) {
                return false
            }
        }
        // Passing these checks still leaves the base class rules to apply.
        return super.canAdd(element)
    }

    override fun createDialog(): EntryTypeDialog = createModuleSelector()

    override fun createCellRenderer(): QuickSearchRenderer = createRenderer()

    class ModuleCellRenderer(val jdkConfig: ConfigProvider) : QuickSearchListCellRenderer() {

        override fun customizeStyledLabel(
            list: JList<*>?,
            value: Any?,
            index: Int,
            isSelected: Boolean,
            cellHasFocus: Boolean
        ) {
            super.customizeStyledLabel(list, value, index, isSelected, cellHasFocus)
            // Opaque only when selected, so the selection background is painted and other rows
            // show the list background.
            isOpaque = isSelected
            // The renderer is reused for every cell, so style ranges from the previous cell are
            // cleared before new text is set.
            clearStyleRanges()
            if (value != null) {
                icon = iconFor(value)

                // E.g. an excluded module "java.sql" becomes "Exclude module {java.sql:b}", which
                // shows the kind label followed by the bold name.
                StyledLabelBuilder.setStyledText(this, buildString {
                    append(labelFor(value))
                    append(" ")
                    appendEntry(value)
                })
            }
        }

        private fun iconFor(value: Any?): Icon? {
            // An excluded module gets the tinted exclude icon, and unknown values get no icon.
            return when (value) {
                is ModuleEntry -> if (value.getExcluded()) excludeIcon else moduleIcon
                is ModuleSetEntry -> moduleSetIcon
                is JmodEntry -> jmodIcon
                is JmodDirectoryEntry -> jmodDirectoryIcon
                else -> null
            }
        }

        private fun labelFor(value: Any?): String {
            // Unknown values get a red placeholder label in the same styled-text markup.
            return when (value) {
                is ModuleEntry -> if (value.getExcluded()) "Exclude module" else "Module"
                is ModuleSetEntry -> "Module set"
                is JmodEntry -> "JMOD"
                is JmodDirectoryEntry -> "JMOD directory"
                else -> "{unknown entry:f:(255,0,0)}"
            }
        }

        private fun StringBuilder.appendEntry(value: Any?) {
            // A module set shows the toString of its type, and any other value adds nothing after
            // the label.
            when (value) {
                is ModuleEntry -> {
                    val name = value.getName(false)
                    appendStyledName(name)
                }
                is JmodEntry -> {
                    val name = value.getPath(false)
                    appendValidatedName(name)
                }
                is ModuleSetEntry -> {
                    val name = value.getType().toString()
                    appendStyledName(name)
                }
                is JmodDirectoryEntry -> {
                    val name = value.getPath(false)
                    appendValidatedName(name)
                }
            }
        }

        private fun StringBuilder.appendStyledName(name: String) {
            append("{")
            // The name is escaped before being wrapped in the bold markup.
            append(StyledLabelUtil.escape(name))
            append(":b}")
        }

        // paths that cannot be resolved are shown in red
        private fun StringBuilder.appendValidatedName(name: String) {
            append("{")
            append(StyledLabelUtil.escape(name))
            append(":b")
            // The path is checked by PathUtils.exists against jdkConfig's base config. E.g. a
            // missing "jmods" renders as "{jmods:b,f:(255,0,0)}" and an existing one as
            // "{jmods:b}".
            if (!PathUtils.exists(name, jdkConfig.getBaseConfig())) {
                append(",f:(255,0,0)")
            }
            append("}")
        }
    }

    companion object {
        const val CONFIG_MODIFIED: String = "configModified"
        /**
         * Icons are loaded once in the companion and shared by all renderers, and the exclude icon
         * is tinted with the theme's exclusion color.
         */
        private val excludeIcon: Icon = Dialogs.getSmallIcon("module_exclude.svg")
            .tinted(ThemeColors.exclusionTint)
        private val moduleIcon: Icon = Dialogs.loadIcon("module.svg")
        private val moduleSetIcon: Icon = Dialogs.loadIcon("jre_modules.svg")
        private val jmodIcon: Icon = Icons.FILE
        private val jmodDirectoryIcon: Icon = Icons.FOLDER
    }
}
