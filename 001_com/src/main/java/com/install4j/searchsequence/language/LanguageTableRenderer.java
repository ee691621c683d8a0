/*
 * Renders a LanguageInfo table cell as the info's styled text; setLabelText holds that logic and
 * is shared with the list renderer.
 */
package com.install4j.searchsequence.language;

import com.welneria.internal.gui.Icons;
import com.melmedor.config.BundleCache;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import javax.swing.JTable;

public class LanguageTableRenderer extends Icons {

    public static void setLabelText(Object value, StyledLabel styledLabel) {
        // Any value that is not a LanguageInfo leaves the label's text as it was.
        if (value instanceof BundleCache.LanguageInfo li) {
            StyledLabelBuilder.setStyledText(styledLabel, li.getStyledText());
        }
    }

    @Override
    protected void customizeStyledLabel(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        clearStyleRanges();
        setLabelText(value, this);
    }
}
