/*
 * Keeps a text field to decimal digits by filtering each insert and replace in its document, so
 * typed and pasted text both lose other characters before reaching the model; removals pass
 * unchanged.
 */
package com.welneria.internal.gui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes digits only.
 */
public class IntegerTextField extends JTextField {
    public IntegerTextField(int columns) {
        super(columns);
        PlainDocument document = new PlainDocument();
        document.setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                super.insertString(fb, offset, digits(text), attr);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                super.replace(fb, offset, length, digits(text), attrs);
            }
        });
        setDocument(document);
    }

    /**
     * Drops each character outside 0-9, so "a1-2" becomes "12" and an all-letter paste inserts
     * nothing; null stays null for the filter to pass on.
     */
    private static String digits(String text) {
        return text == null ? null : text.replaceAll("[^0-9]", "");
    }
}
