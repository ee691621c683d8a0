/*
 * Swing progress panel adapter: downloads are confirmed without a parent window, cancellation
 * never happens, and deferred actions and warnings are dropped.
 */
package com.install4j.jdk

import com.welneria.internal.gui.ProgressPanel

class SwingJdkProgress(parent: ProgressPanel) : ProgressPanel.ProgressAdapter(parent), JdkProgress {
    override fun askForDownload(): Boolean {
        // No window is passed, so the dialog uses the active window as its parent.
        return confirmDownloadSync()
    }

    override fun isCanceled(): Boolean {
        return false
    }

    override fun addDeferredAction(function: () -> Unit) {
    }

    override fun showWarning(title: String, message: String) {
    }
}
