// Stands in for com.jidesoft.grid.QuickFilterField of the commercial JIDE Grids (not served): a text field
// whose text filters a list; matches anywhere in a value, or only at its start with setFromStart(true).
package com.jidesoft.grid;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.util.Locale;

public class QuickFilterField extends JTextField {
    private boolean fromStart;
    private boolean caseSensitive;

    public QuickFilterField() {
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                fireActionPerformed();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fireActionPerformed();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fireActionPerformed();
            }
        });
    }

    public boolean isFromStart() { return fromStart; }
    public void setFromStart(boolean fromStart) { this.fromStart = fromStart; }
    public boolean isCaseSensitive() { return caseSensitive; }
    public void setCaseSensitive(boolean caseSensitive) { this.caseSensitive = caseSensitive; }

    public String getSearchingText() {
        return getText();
    }

    /** True if the value's text passes the filter; an empty filter passes everything. */
    public boolean matches(String value) {
        String filter = getText().trim();
        if (filter.isEmpty()) {
            return true;
        }
        if (value == null) {
            return false;
        }
        String v = caseSensitive ? value : value.toLowerCase(Locale.ROOT);
        String f = caseSensitive ? filter : filter.toLowerCase(Locale.ROOT);
        return fromStart ? v.startsWith(f) : v.contains(f);
    }
}
