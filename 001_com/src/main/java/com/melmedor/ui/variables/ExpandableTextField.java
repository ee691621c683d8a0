/*
 * A text field preconfigured to grow with its content and wrap long lines.
 */
package com.melmedor.ui.variables;

import com.welneria.internal.gui.BaseExpandableTextField;

public class ExpandableTextField extends BaseExpandableTextField {
    public ExpandableTextField() {
        super(20);
        setAutoExpand(true);
        setWrapLines(true);
    }
}
