package com.welneria.internal.gui.renderer;

import com.jidesoft.swing.StyledLabel;

/**
 * A renderer that shows its text in a styled label.
 */
public interface StyledLabelRenderer {
    StyledLabel getStyledLabel();
}
