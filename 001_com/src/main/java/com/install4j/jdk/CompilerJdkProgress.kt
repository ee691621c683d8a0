/*
 * Bridges JDK progress callbacks to a compiler run. Status text and percentages go to the progress
 * log, and cancellation is read from the compiler. The object registers itself as a compiler
 * listener on construction and unregisters only in `close`, so it must be closed after use.
 * Deferred actions are queued and run in order by `runDeferredActions`, and a compiler cancel
 * calls the optional handler.
 */
package com.install4j.jdk

import com.melmedor.ProgressListener
import com.melmedor.core.CompilerBase
import com.install4j.compiler.CompilerContext

class CompilerJdkProgress(private val log: ProgressListener, private val compiler: CompilerContext) : AbstractJdkProgress(), CompilerBase.Listener, AutoCloseable {
    private val deferredActions = mutableListOf<() -> Unit>()
    private var cancelHandler: (() -> Unit)? = null

    init {
        compiler.addListener(this)
    }

    override fun setStatusMessage(message: String) {
        log.info(message)
    }

    override fun setPercentCompleted(value: Int) {
        log.setProgress(value)
    }

    override fun isCanceled(): Boolean {
        return compiler.isCanceled()
    }

    override fun addDeferredAction(function: () -> Unit) {
        deferredActions.add(function)
    }

    override fun runDeferredActions() {
        // Actions run in the order they were added. The list is not emptied afterwards.
        deferredActions.forEach { it() }
    }

    /**
     * Called when the build is canceled, for example to stop a running JRE bundle job.
     */
    fun setCancelHandler(handler: () -> Unit) {
        cancelHandler = handler
    }

    override fun onCancel() {
        // Without a handler set, a cancel does nothing here.
        cancelHandler?.invoke()
    }

    override fun close() {
        compiler.removeListener(this)
    }

    override fun showWarning(title: String, message: String) {
        log.warning(title, message)
    }
}
