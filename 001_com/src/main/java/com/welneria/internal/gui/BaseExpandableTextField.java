/*
 * After each document change and each flag change, the field recomputes its tool tip and, with
 * auto expand, asks for a new layout. getPreferredSize then widens the field to the width of its
 * text.
 */
package com.welneria.internal.gui;

import java.awt.Dimension;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that, with auto expand, widens with its text beyond the initial column count.
 * Text that does not fit is shown in the tool tip, wrapped into lines if requested.
 */
public class BaseExpandableTextField extends JTextField {
    private boolean autoExpand;
    private boolean wrapLines;

    public BaseExpandableTextField(int columns) {
        super(columns);
        // The listener keeps tool tip and size in step with every insert, removal and attribute
        // change.
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                textChanged();
            }
        });
    }

    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
        textChanged();
    }

    public void setWrapLines(boolean wrapLines) {
        this.wrapLines = wrapLines;
        textChanged();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (autoExpand && !isPreferredSizeSet()) {
            // Text width plus left and right insets plus 4 px slack, e.g. 120 + 3 + 3 + 4 = 130;
            // it is used only when wider than the width from the column count.
            int textWidth = getFontMetrics(getFont()).stringWidth(getText()) + getInsets().left + getInsets().right + 4;
            size.width = Math.max(size.width, textWidth);
        }
        return size;
    }

    private void textChanged() {
        String text = getText();
        // A field not laid out yet (width 0) counts as fitting, so it gets no tool tip until a
        // change after layout.
        boolean fits = getWidth() == 0 || getFontMetrics(getFont()).stringWidth(text) < getWidth() - getInsets().left - getInsets().right;
        if (text.isEmpty() || fits) {
            setToolTipText(null);
        } else {
            // The 400 px div makes the tool tip wrap; & and < are escaped so the text is not read
            // as markup.
            setToolTipText(wrapLines ? "<html><div style=\"width: 400px\">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</div></html>" : text);
        }
        if (autoExpand) {
            revalidate();
        }
    }
}
