/*
 * Tag label with an action button on its right. The constructor adds the button as a child and
 * widens the right border inset by the button width plus 5 pixels. doLayout then places the button
 * inside that reserved space, centred vertically.
 */
package com.welneria.internal.gui

import java.awt.Color
import java.awt.Point
import java.awt.event.ActionListener
import javax.swing.border.CompoundBorder
import javax.swing.border.EmptyBorder
import org.jetbrains.annotations.Nls

internal class ActionTagLabel @JvmOverloads constructor(
    @Nls text: String, tagColor: Color = TagLabel.defaultColors,
    listener: ActionListener
) : TagLabel(text, tagColor) {
    private val button = ActionButton.create().apply {
        this.addActionListener(listener)
    }.also {
        add(it)
    }

    init {
        border = CompoundBorder(
            EmptyBorder(
                0, 0, 0, button.preferredSize.width + 5,
            ),
            TagLabel.defaultBorder
        )
    }

    override fun doLayout() {
        button.size = button.preferredSize
        // The position is based on preferredSize, not the current size, so it matches the inset
        // reserved in init.
        button.location = Point(
            this.preferredSize.width - button.width - 5,
            (this.preferredSize.height - button.height) / 2
        )
    }
}
