/*
 * Console progress: each status message gets its own line, percentage gains print as dots,
 * cancellation never happens, and deferred actions are dropped.
 */
package com.install4j.jdk

import com.melmedor.TextUtil
import kotlin.math.max

class ConsoleJdkProgress : AbstractJdkProgress() {
    private var needsNewline = false

    override fun setStatusMessage(message: String) {
        if (needsNewline) {
            println()
        }
        print(message)
        System.out.flush()
        needsNewline = true
    }

    override fun setPercentCompleted(value: Int) {
        // The gap is computed before the superclass records the new value. From 20 to 35 this
        // prints 15 dots, and a lower value prints none.
        val dots = ".".repeat(max(0, value - percentCompleted))
        print(dots)
        System.out.flush()
        super.setPercentCompleted(value)
    }

    override fun isCanceled(): Boolean {
        return false
    }

    override fun addDeferredAction(function: () -> Unit) {
    }

    override fun showWarning(title: String, message: String) {
        // Only the title is printed, and the message text is not shown.
        setStatusMessage(TextUtil.toPlainText(title))
    }
}
