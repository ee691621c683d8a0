/*
 * Draws language entries in the selection dialog's list with the same styled text as the table
 * renderer.
 */
package com.install4j.searchsequence.language;

import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;

import javax.swing.JList;

public class LanguageListRenderer extends QuickSearchListCellRenderer {
    @Override
    protected void customizeStyledLabel(JList list, Object value, int index, boolean selected, boolean focus) {
        // Cleared first so a reused label does not keep styling from the previous item.
        this.clearStyleRanges();
        LanguageTableRenderer.setLabelText(value, this);
    }
}
