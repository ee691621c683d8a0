/*
 * Renders the rows of the provider combo box. Ordinary providers show their display name. An
 * UnknownJdkProvider shows an error-colored message with its ID in bold.
 */
package com.install4j.jdk.selection

import com.welneria.internal.gui.ButtonSizes
import com.welneria.internal.gui.renderer.LabelBuilderListRenderer
import com.install4j.jdk.spi.JdkProvider
import com.jidesoft.swing.StyledLabelBuilder
import java.awt.Font
import javax.swing.JList

class ProviderListCellRenderer : LabelBuilderListRenderer() {
    override fun buildLabel(
        builder: StyledLabelBuilder,
        list: JList<*>,
        value: Any?,
        index: Int,
        isSelected: Boolean,
        cellHasFocus: Boolean
    ) {
        // This check comes first because UnknownJdkProvider is itself a JdkProvider and would
        // otherwise take the display-name branch.
        if (value is UnknownJdkProvider) {
            val color = adjustColor(ButtonSizes.ERROR_FOREGROUND)
            builder.add("Provider with ID ", color)
            builder.add("\"" + value.jdkProviderId + "\"", Font.BOLD, color)
            builder.add(" not found", color)
        } else if (value is JdkProvider) {
            builder.add(value.displayName)
        }
    }
}
