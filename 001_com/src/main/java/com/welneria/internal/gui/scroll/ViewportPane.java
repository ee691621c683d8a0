/*
 * Wraps one component in a scroll pane: each scroll flag picks an as-needed or a never policy, and
 * headers and corners are set only when given. getContent hands the content back as a
 * ViewportContent.
 */
package com.welneria.internal.gui.scroll;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * A scroll pane around one content component, with optional row and column headers and corner
 * components (null for none), and scroll bars only where asked for.
 */
public class ViewportPane extends JScrollPane {
    private final JComponent content;

    public ViewportPane(JComponent content, JComponent rowHeader, JComponent columnHeader, JComponent upperLeft,
                        JComponent upperRight, JComponent lowerLeft, JComponent lowerRight,
                        boolean horizontalScrolling, boolean verticalScrolling) {
        super(content,
                verticalScrolling ? VERTICAL_SCROLLBAR_AS_NEEDED : VERTICAL_SCROLLBAR_NEVER,
                horizontalScrolling ? HORIZONTAL_SCROLLBAR_AS_NEEDED : HORIZONTAL_SCROLLBAR_NEVER);
        this.content = content;
        if (rowHeader != null) {
            setRowHeaderView(rowHeader);
        }
        if (columnHeader != null) {
            setColumnHeaderView(columnHeader);
        }
        setCornerIfSet(UPPER_LEFT_CORNER, upperLeft);
        setCornerIfSet(UPPER_RIGHT_CORNER, upperRight);
        setCornerIfSet(LOWER_LEFT_CORNER, lowerLeft);
        setCornerIfSet(LOWER_RIGHT_CORNER, lowerRight);
        // Vertical scrolling moves 16 pixels per unit step.
        getVerticalScrollBar().setUnitIncrement(16);
    }

    private void setCornerIfSet(String key, JComponent corner) {
        if (corner != null) {
            setCorner(key, corner);
        }
    }

    public ViewportContent getContent() {
        // The content passed in must implement ViewportContent, or this cast throws
        // ClassCastException.
        return (ViewportContent)content;
    }
}
