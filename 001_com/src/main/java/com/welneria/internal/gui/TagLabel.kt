/*
 * Label that paints a rounded, filled rectangle in its tag colour behind its text, with small
 * padding on every side. ActionTagLabel reuses the shared default colour and border from the
 * companion object.
 */
package com.welneria.internal.gui

import com.install4j.runtime.beans.LightOrDarkColor
import java.awt.Color
import java.awt.Graphics
import javax.swing.JLabel
import javax.swing.border.EmptyBorder
import org.jetbrains.annotations.Nls

internal open class TagLabel @JvmOverloads constructor(
    @Nls text: String,
    private val tagColor: Color = defaultColors
) : JLabel(text) {
    init {
        border = defaultBorder
    }

    override fun paintComponent(g: Graphics) {
        val oldColor = g.color
        g.color = tagColor
        g.fillRoundRect(0, 0, width, height, 5, 5)
        // The fill colour is restored before the label draws its text, so the text is not drawn in
        // the tag colour.
        g.color = oldColor
        super.paintComponent(g)
    }

    companion object {
        @JvmStatic
        val defaultColors = LightOrDarkColor(
            Color(230, 230, 255),
            Color(0, 20, 77)
        )

        val defaultBorder = EmptyBorder(3, 4, 3, 4)
    }
}
