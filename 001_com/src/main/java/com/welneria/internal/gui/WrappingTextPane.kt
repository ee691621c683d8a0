/*
 * Text pane whose styled editor kit picks views based on a wrap flag fixed at construction. With
 * wrapping on, text runs report zero minimum width, so paragraphs may break lines to fit any
 * width. With wrapping off, paragraphs are laid out with near-unlimited width and never shrink
 * below their preferred size. Long lines then extend sideways instead of breaking.
 */
package com.welneria.internal.gui

import javax.swing.JTextPane
import javax.swing.text.AbstractDocument
import javax.swing.text.BoxView
import javax.swing.text.ComponentView
import javax.swing.text.Element
import javax.swing.text.IconView
import javax.swing.text.LabelView
import javax.swing.text.ParagraphView
import javax.swing.text.StyleConstants
import javax.swing.text.StyledEditorKit
import javax.swing.text.View
import javax.swing.text.ViewFactory

open class WrappingTextPane(wrap: Boolean) : JTextPane() {
    init {
        editorKit = WrappingEditorKit(wrap)
    }

    private class WrappingEditorKit(
        wrap: Boolean
    ) : StyledEditorKit() {
        private val viewFactory = WrappingViewFactory(wrap)

        override fun getViewFactory()
            : ViewFactory = viewFactory
    }

    private class WrappingViewFactory(private val wrap: Boolean) : ViewFactory {
        override fun create(element: Element): View = when (element.name) {
            AbstractDocument.ContentElementName -> {
                if (wrap) {
                    // Zero minimum width lets the paragraph fit the run into any width.
                    NoMinimumLabelView(element)
                } else {
                    LabelView(element)
                }
            }

            AbstractDocument.ParagraphElementName -> {
                if (wrap) {
                    ParagraphView(element)
                } else {
                    UnwrappedParagraphView(element)
                }
            }

            AbstractDocument.SectionElementName -> BoxView(element, View.Y_AXIS)

            StyleConstants.ComponentElementName -> ComponentView(element)

            StyleConstants.IconElementName -> IconView(element)

            else -> LabelView(element)
        }
    }

    private class NoMinimumLabelView(element: Element) : LabelView(element) {
        override fun getMinimumSpan(axis: Int): Float = when (axis) {
            // Height keeps its normal minimum; any other axis value is rejected.
            View.X_AXIS -> 0f
            View.Y_AXIS -> super.getMinimumSpan(axis)
            else -> throw IllegalArgumentException("Invalid axis: $axis")
        }
    }

    private class UnwrappedParagraphView(element: Element) : ParagraphView(element) {
        override fun isVisible(): Boolean = true

        /**
         * Minimum equal to preferred stops a parent from squeezing a long line narrower.
         */
        override fun getMinimumSpan(axis: Int): Float = getPreferredSpan(axis)

        override fun getResizeWeight(axis: Int): Int = when (axis) {
            // Weight 1 lets the paragraph widen to fill the space; 0 keeps its height fixed.
            View.X_AXIS -> 1
            View.Y_AXIS -> 0
            else -> throw IllegalArgumentException("Invalid axis: $axis")
        }

        override fun getAlignment(axis: Int): Float = when (axis) {
            View.X_AXIS -> 0f
            else -> super.getAlignment(axis)
        }

        /**
         * With a width of Int.MAX_VALUE - 1, the flow never needs to break a row, whatever the
         * real width is.
         */
        override fun layout(width: Int, height: Int) =
            super.layout(Int.MAX_VALUE - 1, height)
    }
}
