/*
 * Asks whether a JDK that has not been downloaded should be fetched now. The dialog always runs
 * through `BorderUtils.callOnEventThread`, and its answer is returned to the caller.
 */
package com.install4j.jdk

import com.welneria.internal.gui.DialogOption
import com.welneria.internal.gui.BorderUtils
import com.welneria.internal.gui.BaseFrame
import com.install4j.Dialogs
import java.awt.Window
import java.util.concurrent.Callable
import javax.swing.JOptionPane

internal fun confirmDownloadSync(window: Window? = null): Boolean {
    return BorderUtils.callOnEventThread(object : Callable<Boolean> {
        override fun call(): Boolean {
            return showDownloadDialog(window)
        }
    })
}

fun confirmDownload(window: Window?): Boolean {
    return confirmDownloadSync(window)
}

private fun showDownloadDialog(window: Window?): Boolean {
    // With no window given, the currently active window becomes the dialog parent.
    val effectiveWindow = window ?: BaseFrame.getActiveWindow()
    // Returns true only when the chosen option counts as positive, such as `PROCEED`.
    return Dialogs.showEnumDialog(effectiveWindow, "Download required", "The selected JDK has not been downloaded yet. Do you want to download it now?", DialogOption.PROCEED, DialogOption.CANCEL, JOptionPane.QUESTION_MESSAGE).isPositive()
}
