/*
 * Draws chooser list rows with the quick-search label styling, then replaces each row's icon with
 * the dialog's item icon so every row shows the same icon.
 */
package com.welneria.internal.chooser;

import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;

import javax.swing.JList;

public class ChooserCellRenderer extends QuickSearchListCellRenderer {

    private final ChooserDialog dialog;

    public ChooserCellRenderer(ChooserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void customizeStyledLabel(
            JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.customizeStyledLabel(list, value, index, isSelected, cellHasFocus);
        setIcon(dialog.getItemIcon());
    }

}
