/*
 * A text field whose document filter drops every typed or pasted character outside the inclusive
 * range minChar to maxChar, keeping the rest in order.
 */
package com.welneria.internal.gui;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** A text field that takes only characters within a character range (all by default). */
public class CharRangeField extends JTextField {
    private char minChar = Character.MIN_VALUE;
    private char maxChar = Character.MAX_VALUE;

    public CharRangeField(int columns) {
        super(columns);
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                // Routes plain inserts through replace so both paths filter the same way.
                replace(fb, offset, 0, text, attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                // Replaces the selected range even when every new character is rejected, so
                // pasting only rejected characters over a selection still deletes it.
                fb.replace(offset, length, accept(text), attrs);
            }
        });
    }

    /**
     * Applies only to later edits; text already in the field is not rechecked.
     */
    public void setMinChar(char minChar) {
        this.minChar = minChar;
    }

    public void setMaxChar(char maxChar) {
        this.maxChar = maxChar;
    }

    private String accept(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (char c : text.toCharArray()) {
                if (c >= minChar && c <= maxChar) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
