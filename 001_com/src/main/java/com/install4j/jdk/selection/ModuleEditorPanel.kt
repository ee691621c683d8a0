/*
 * Edits one module entry, which holds a comma-separated module name text and an exclude flag, by
 * loading it from and saving it back to the entry config. The chooser button gets module names in
 * one of two ways. A configured JDK directory is read directly, and any other JDK selector is
 * resolved first behind a progress dialog. The names are then offered in a multi-selection dialog,
 * and the chosen ones are written into the text field. A null module list counts as a non-modular
 * JDK and only shows a notice. The selection dialog is created lazily, so its owner window is
 * looked up when the panel is in a window rather than at construction.
 */
package com.install4j.jdk.selection

import com.welneria.internal.gui.ProgressRunner
import com.welneria.internal.gui.ChooserButtons
import com.welneria.internal.gui.ComponentUtils
import com.welneria.internal.gui.ListSelectionDialog
import com.welneria.internal.gui.MultiLineLabel
import com.welneria.internal.gui.w.UndoableTextField
import com.melmedor.config.ConfigProvider
import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.ui.variables.editor.EntryPanel
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.install4j.Dialogs
import com.install4j.config.advanced.ModuleList.ExcludableModule as ModuleEntry
import com.install4j.jdk.DialogJdkProgress
import com.install4j.jdk.JdkDirectorySelector
import com.install4j.jdk.JdkDownloadCache
import com.install4j.jdk.JdkLayout
import com.install4j.jdk.JdkResolver
import com.install4j.jdk.JdkSelector
import net.miginfocom.swing.MigLayout
import java.awt.Window
import java.io.File
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.ListSelectionModel
import javax.swing.SwingUtilities

class ModuleEditorPanel(val jdkConfig: ConfigProvider) : EntryPanel() {

    private val moduleTextField = UndoableTextField().apply {
        name = MODULE_TEXT_FIELD
    }

    private val excludeCheckBox = JCheckBox("Exclude modules").apply {
        name = EXCLUDE_CHECKBOX
    }

    private val chooseButton = ChooserButtons.createChooserButton().apply {
        addActionListener { loadModulesFromJdk() }
    }

    private val moduleDialog by lazy { ModuleSelectionDialog(ownerWindow) }

    private fun loadModulesFromJdk() {
        // Requires jdkConfig to be a BaseConfigProvider, or the cast throws. A directory selector
        // is listed locally, and any other selector goes through resolution.
        val jdkSelector = (jdkConfig as BaseConfigProvider).getJdkSourceConfig()
        if (jdkSelector is JdkDirectorySelector) {
            loadModulesFromFile(jdkSelector.jdkDirectory)
        } else {
            determineModules(jdkSelector)
        }
    }

    private fun loadModulesFromFile(file: File) {
        val modules = JdkLayout.listModules(file)
        applyModules(modules)
    }

    private fun determineModules(jdkSelector: JdkSelector) {
        try {
            // Touching moduleDialog here creates the dialog if needed, so progress is parented to
            // its window. A null resolution ends quietly without showing anything.
            val resolvedJdk = JdkResolver.resolve(jdkSelector, DialogJdkProgress(moduleDialog.parentWindow))
                ?: return
            val jdkModules = JdkDownloadCache.listModuleNames(resolvedJdk.home)
            applyModules(jdkModules)
        } catch (e: ProgressRunner.CanceledException) {
            // ignore
        } catch (e: Exception) {
            // Any other failure during resolution or listing is reported in an error dialog with
            // the exception message, and the field is left unchanged.
            Dialogs.showInfoDialog(
                this,
                "Could not determine modules",
                "There was an error while determining the modules.\n\nThe error message was: ${e.message}",
                JOptionPane.ERROR_MESSAGE
            )
        }
    }

    /**
     * Null means the JDK has no module list, so only a notice is shown and the text field keeps
     * its value.
     */
    private fun applyModules(modules: List<String>?) {
        if (modules == null) {
            ModularJdkNotices.showNonModularJdkInfo()
        } else {
            moduleDialog.setModules(modules)
            moduleDialog.isVisible = true
            // The field is replaced only when the dialog was not canceled. Selected names are
            // joined without spaces, e.g. [java.base, java.sql] gives "java.base,java.sql".
            if (!moduleDialog.isCanceled) {
                moduleTextField.text = moduleDialog.selectedItems.joinToString(",")
            }
        }
    }

    private val ownerWindow get() = SwingUtilities.getWindowAncestor(this)

    override fun loadConfig(config: RootedConfig) {
        val entry = config as ModuleEntry
        moduleTextField.text = entry.getName(false)
        excludeCheckBox.isSelected = entry.excluded
    }

    override fun saveConfig(config: RootedConfig) {
        val entry = config as ModuleEntry
        // Surrounding whitespace is trimmed on save, but the comma-separated names are kept in one
        // entry here; ModuleList.addConfig splits them into one entry per name.
        entry.setName(moduleTextField.text.trim())
        entry.setExcluded(excludeCheckBox.isSelected)
    }

    fun createModuleElement(parent: TransformableConfig) = ModuleEntry(parent)

    override fun buildUi(entryDialog: EntryTypeDialog) {
        layout = MigLayout("insets 0, wrap", "[][grow]")
        add(JLabel("Module names:"))
        // The text field gets a variable button, and the chooser button sits beside it in the same
        // growing cell.
        add(ChooserButtons.withChooser(entryDialog.getVariableSupport().createVariableButton(moduleTextField), chooseButton), "growx")
        ComponentUtils.addWithHelp(excludeCheckBox, "spanx|wrap unrel", this, "Excluding modules is useful if you have added a \"Default module set\" entry and want to remove selected modules from it.<p>Note that you cannot exclude a module, if it is a dependency of another included module. In that case it will be re-added automatically.</p>")
        add(MultiLineLabel("Add or exclude one or more module names from the selected JDK separated by commas. Use the chooser button to select modules."), "spanx, grow, w 100")
    }

    override fun clear() {
        moduleTextField.text = ""
        excludeCheckBox.isSelected = false
    }

    override fun validateEntry(): Boolean {
        // Only checks that the field is not empty; names and commas are not checked here.
        return checkFieldNotEmpty(moduleTextField, "a module name")
    }

    /**
     * Creates a new config element of the type that this panel is editing.
     */
    override fun createConfig(parent: TransformableConfig) = createModuleElement(parent)

    /**
     * One instance is reused for every chooser click, and setModules replaces its list contents
     * each time.
     */
    class ModuleSelectionDialog(parentWindow: Window) : ListSelectionDialog<String>(parentWindow, emptyList(), "Select Modules", "Select one or more JDK modules:", 350, 450) {

        fun setModules(modules: List<String>) {
            // Clearing first keeps names from a previously listed JDK out of the new list.
            listModel.removeAllElements()
            for (module in modules) {
                listModel.addElement(module)
            }
        }

        override fun getSelectionMode(): Int = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
    }

    companion object {
        const val MODULE_TEXT_FIELD = "moduleTextField"
        const val EXCLUDE_CHECKBOX = "excludeCheckBox"
    }
}
