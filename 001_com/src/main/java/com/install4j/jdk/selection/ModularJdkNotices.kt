/*
 * Shows the warning for a JDK that has no modules, parented to whatever window is active when it
 * is called, and keeps a private text that describes JMOD files.
 */
package com.install4j.jdk.selection

import com.welneria.internal.annotations.Localizable
import com.welneria.internal.gui.BaseFrame
import com.install4j.Dialogs
import javax.swing.JOptionPane

object ModularJdkNotices {

    private const val JMOD_INFO = """JMOD files contain classes, resource files and native libraries and are
        typically platform-specific. For example, JavaFX is distributed as a set of platform-specific JMOD files."""

    /**
     * Needs no component argument, because it looks up the active window at call time.
     */
    fun showNonModularJdkInfo() {
        Dialogs.showInfoDialog(
            BaseFrame.getActiveWindow(), "Non-modular JDK",
            "The selected JDK is not modular and all contained classes are included in the JRE bundle.",
            JOptionPane.WARNING_MESSAGE
        )
    }

    @Localizable
    private fun reserved() {
        "The selected JDK is not modular and all contained classes are included in the JRE bundle."
    }
}
