/*
 * Progress dialog handler for JDK work. Cancellation is a flag that a cancel listener sets while
 * work runs under `executeWithProgress`. Once set, the flag stays set for this handler.
 */
package com.install4j.jdk

import com.welneria.internal.gui.ProgressDialog
import java.awt.Window

open class DialogJdkProgress(parentWindow: Window) : ProgressDialog.Handler(parentWindow), JdkProgress {
    private var done = false

    final override fun isCanceled(): Boolean {
        return done
    }

    override fun askForDownload(): Boolean {
        return confirmDownload(getParentWindow())
    }

    override fun <T> executeWithProgress(message: String, callable: () -> T): T {
        return ProgressDialog.runWithProgress<T>(message, getParentWindow()) {
            // The listener is registered inside the progress block, so a cancel can only take
            // effect during that run.
            ProgressDialog.addCancelListener(getParentWindow()) { done = true }
            callable()
        }
    }

    override fun addDeferredAction(function: () -> Unit) {
        // Deferred actions are handed to the progress dialog tied to the parent window.
        ProgressDialog.addDeferredAction(getParentWindow()) { function() }
    }

    override fun showWarning(title: String, message: String) {
        // nothing to do here
    }
}
