/*
 * Text editor for integer array values that accepts text only when
 * VariableEncoding.decodeIntegerArray can decode it, and shows a comma-list hint under the field.
 */
package com.install4j.variable.editor;

import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.util.ModificationListener;
import com.install4j.runtime.installer.helper.VariableEncoding;
import com.install4j.ui.MainFrame;

public class IntegerArrayValueEditor extends TextValueEditor {
    public IntegerArrayValueEditor(MainFrame project, ModificationListener listener) {
        super(project, listener);
    }

    @Override
    protected boolean isValidValue(String text) {
        // Any exception thrown while decoding, not only a parse error, marks the text invalid; the
        // decoded array is thrown away.
        try {
            VariableEncoding.decodeIntegerArray(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // The constraints put the hint on a new row, skipping the label column so it sits under
        // the field.
        add(new HintComponent("A list of integers, separated by commas.<br/><br/>Example: <code>10,20,30</code>"), "newline, growx, skip");
    }

    @Override
    protected boolean hasSeparators() {
        return false;
    }
}
