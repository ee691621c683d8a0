/*
 * Renders list entries of the form key=value and shows the key part in bold.
 */
package com.install4j.ui.code.properties;

import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.jidesoft.swing.StyleRange;

import java.awt.Font;

import javax.swing.JList;

public class KeyValueListRenderer extends QuickSearchListCellRenderer {
    @Override
    protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.customizeStyledLabel(list, value, index, isSelected, cellHasFocus);
        // Every list value must be a String, or this cast fails.
        String text = (String) value;
        int equalsIndex = text.indexOf('=');
        // A value with no '=' (index -1) or one that starts with '=' (index 0) gets no bold. For
        // "title=Setup" the index is 5, so the range is 0 to 5, which is "title".
        if (equalsIndex > 0) {
            addStyleRange(new StyleRange(0, equalsIndex, Font.BOLD));
        }
    }
}
