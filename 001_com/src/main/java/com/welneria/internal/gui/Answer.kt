/*
 * Yes/no choice whose toString returns a label read from message resources.
 */
package com.welneria.internal.gui

enum class Answer(
    private val text: String
) {
    YES(Messages2.getString("yes.action")),
    NO(Messages2.getString("no.action"));

    fun isYes(): Boolean = this == YES

    override fun toString(): String = text
}
