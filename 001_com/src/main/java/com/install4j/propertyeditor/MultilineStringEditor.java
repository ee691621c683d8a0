/*
 * Edits a String array as plain text with one element per line, using PropertyTextEditor's dialog
 * with its own label.
 */
package com.install4j.propertyeditor;

import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.jidesoft.grid.Property;

public class MultilineStringEditor extends PropertyTextEditor {

    public MultilineStringEditor(ElementEditorPanel elementEditorPanel) {
        super(elementEditorPanel);
    }

    @Override
    protected String labelFor(Property property) {
        return property.getDisplayName() + " (one string per line):";
    }

    @Override
    protected Object fromText(String text) {
        // split drops trailing empty strings, so "a\nb\n" becomes {"a","b"}. This makes the text
        // round-trip with toText. Only "\n" separates the lines.
        return text.split("\n");
    }

    @Override
    protected String toText(Object value) {
        // A null array gives null text. Otherwise each element is followed by a newline, so
        // {"a","b"} becomes "a\nb\n".
        String[] lines = (String[]) value;
        if (lines == null) {
            return null;
        } else {
            StringBuilder result = new StringBuilder();
            for (String line : lines) {
                result.append(line);
                result.append('\n');
            }

            return result.toString();
        }
    }
}
