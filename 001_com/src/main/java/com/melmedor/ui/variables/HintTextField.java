/*
 * Text field that records hint text as a client property under the HINT_TEXT key; the second
 * constructor also forwards a column count.
 */
package com.melmedor.ui.variables;

import com.welneria.internal.gui.BaseTextField;

public class HintTextField extends BaseTextField {
    public HintTextField(String hintText) {
        setHintText(hintText);
    }

    public HintTextField(String hintText, int columns) {
        super(columns);
        setHintText(hintText);
    }

    private void setHintText(String hintText) {
        putClientProperty(VariableButtonFactory.HINT_TEXT, hintText);
    }
}
