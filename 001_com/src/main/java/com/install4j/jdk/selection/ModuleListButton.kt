/*
 * Base button that lists JDK modules in a dialog: a click first checks that a JDK release is set,
 * then asks the subclass for module names and shows them, a notice or an error. Subclasses provide
 * the release and the names, and can call selectJdk to resolve the release into a JDK with a
 * progress dialog.
 */
package com.install4j.jdk.selection

import com.welneria.internal.gui.BaseFrame
import com.welneria.internal.gui.ListSelectionDialog
import com.melmedor.launcher.BuildException
import com.install4j.Dialogs
import com.install4j.jdk.DialogJdkProgress
import com.install4j.jdk.JdkInfo
import com.install4j.jdk.JdkSelector
import com.install4j.jdk.JdkResolver
import java.awt.Window
import javax.swing.JButton
import javax.swing.JOptionPane

abstract class ModuleListButton(
    title: String,
    val dialogTitle: String,
    val headerText: String
) : JButton(title) {

    init {
        addActionListener {
            // A blank release text stops here with a warning, so getModuleNames is never called
            // without a release.
            if (getJdkRelease().releaseText.isBlank()) {
                Dialogs.showInfoDialog(
                    this@ModuleListButton,
                    "No JDK release configured",
                    "The available modules are determined from the selected JDK. Please select a JDK release first.",
                    JOptionPane.WARNING_MESSAGE
                )
            } else {
                showModules()
            }
        }
    }

    protected abstract fun getJdkRelease(): JdkSelector
    protected abstract fun getModuleNames(): List<String>?

    protected fun selectJdk(): JdkInfo? {
        return JdkResolver.resolve(
            getJdkRelease(),
            DialogJdkProgress(BaseFrame.getActiveWindow())
        )
    }

    protected open fun showModules() {
        try {
            // A null list ends the action without any dialog.
            val moduleNames = getModuleNames() ?: return

            // An empty list is shown as the non-modular JDK notice instead of an empty dialog.
            if (moduleNames.isEmpty()) {
                ModularJdkNotices.showNonModularJdkInfo()
            } else {
                ModuleListDialog(
                    moduleNames,
                    BaseFrame.getActiveWindow(),
                    dialogTitle,
                    headerText
                ).isVisible = true
            }
        } catch (e: BuildException) {
            // Only BuildException is caught; its message is shown in an error dialog.
            Dialogs.showInfoDialog(
                this@ModuleListButton,
                "Error determining modules",
                e.message,
                JOptionPane.ERROR_MESSAGE
            )
        }
    }

    class ModuleListDialog(
        moduleNames: List<String>,
        owner: Window?,
        title: String,
        headerText: String,
    ) : ListSelectionDialog<String>(
        owner,
        moduleNames,
        title,
        headerText,
        -400,
        500
    ) {
        init {
            // Only the list is shown, so the cancel button is hidden.
            cancelButton.isVisible = false
        }

        override fun shouldShowHeader() = true
        override fun shouldAutoClose() = false

    }
}
