/*
 * Provides a dialog for defining one path entry, with a fail-on-error check box added below the
 * type controls. The mode and panel are read from the PathEntryEditor owner, which supplies the
 * wizard, the path mode and the file and directory choosers. The check box state goes to and from
 * an ErrorHandlingConfig in afterLoad and afterSave. Variable entry kinds are shown only in an
 * embedded build.
 */
package com.melmedor.d.c.versions

import com.welneria.internal.gui.ComponentUtils
import com.welneria.internal.util.StringUtil
import com.melmedor.ExeApp
import com.melmedor.config.ClasspathMode
import com.melmedor.config.RootedConfig
import com.melmedor.b.settings.ErrorHandlingConfig
import com.melmedor.ui.config.JavaInvocationConfigPanel
import com.melmedor.ui.variables.editor.EntryAction
import com.melmedor.ui.variables.editor.EntryTypeDialog
import com.install4j.runtime.filechooser.DirectoryChooser
import com.install4j.runtime.filechooser.FileChooser
import net.miginfocom.swing.MigLayout
import java.util.Locale
import javax.swing.JCheckBox
import javax.swing.JPanel

/**
 * The wizard of the config panel fills all three constructor arguments of EntryTypeDialog.
 */
abstract class EntryEditor private constructor(private val owner: PathEntryEditor, panel: JavaInvocationConfigPanel) :
    EntryTypeDialog(panel.getWizard(), panel.getWizard(), panel.getWizard()) {
    private val failOnErrorBox: JCheckBox
    /**
     * This is read from the owner on each access, so it follows the owner's current entry type.
     */
    private val pathMode: ClasspathMode
        get() = owner.getEntryType()
    private val configPanel: JavaInvocationConfigPanel
        get() = owner.owner

    constructor(owner: PathEntryEditor) : this(owner, owner.owner)

    /**
     * The check box is built before initialize() runs. Its label includes the lowercased path mode
     * name.
     */
    init {
        failOnErrorBox = JCheckBox(
            "Fail if an error occurs with this " +
                    pathMode.toString().lowercase(Locale.getDefault()) + " entry"
        )
        initialize()
    }

    abstract override fun getEntryTypes(): List<EntryType>
    override fun getFrameWidth(): Int =
        -500
    override fun getTitleText(): String =
        "Define " + StringUtil.capitalize(pathMode.toString()) + " Entry"

    /**
     * If the selected type is available, the selection moves to ARCHIVE. Then every available
     * EntryKind is enabled or disabled according to forArchive.
     */
    fun applyEntries(forArchive: Boolean) {
        if ((selectedType!! as EntryType).isAvailable) {
            selectType(EntryKind.ARCHIVE)
        }
        for (kind: EntryKind in EntryKind.entries) {
            if (kind.isAvailable) {
                setTypeEnabled(kind, forArchive)
            }
        }
    }

    fun createFileChooser(): FileChooser? {
        // Both chooser methods pass true to the config panel.
        return configPanel.createFileChooser(true)
    }

    fun createDirectoryChooser(): DirectoryChooser? {
        return configPanel.createDirectoryChooser(true)
    }

    override fun addCustomControls(panel: JPanel) {
        super.addCustomControls(panel)
        panel.add(createErrorHandlingPanel())
    }

    private fun createErrorHandlingPanel(): JPanel {
        val panel = createPanel("Error Handling", MigLayout("insets 0", "[]"))
        ComponentUtils.addWithHelp(
            failOnErrorBox,
            panel,
            "If selected, an error with this entry will lead to a startup failure when the launcher is executed and an error message will be displayed to the user"
        )
        return panel!!
    }

    /**
     * The config must be an ErrorHandlingConfig, or the cast throws ClassCastException.
     */
    override fun afterLoad(config: RootedConfig) {
        super.afterLoad(config)
        failOnErrorBox.setSelected((config as ErrorHandlingConfig).isFailOnError)
    }

    /**
     * This writes the check box state back after the superclass has saved the other fields.
     */
    override fun afterSave(config: RootedConfig) {
        super.afterSave(config)
        (config as ErrorHandlingConfig).setFailOnError(failOnErrorBox.isSelected)
    }

    override fun isEntryTypeVisible(type: EntryAction): Boolean {
        // Variable kinds of either family are shown only when the exe maker runs embedded; all other
        // kinds defer to the superclass.
        return if (type != EntryKind.VARIABLE && type != ExtraEntryKind.VARIABLE) {
            super.isEntryTypeVisible(type)
        } else {
            ExeApp.getBuildDate().isEmbedded
        }
    }
}
