/*
 * Text editor for string array values that accepts text only when
 * VariableEncoding.decodeStringArray can decode it, and shows a hint with the quoting rules under
 * the field.
 */
package com.install4j.variable.editor;

import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.util.ModificationListener;
import com.install4j.runtime.installer.helper.VariableEncoding;
import com.install4j.ui.MainFrame;

public class StringArrayValueEditor extends TextValueEditor {
    public StringArrayValueEditor(MainFrame project, ModificationListener listener) {
        super(project, listener);
    }

    @Override
    protected boolean isValidValue(String text) {
        try {
            VariableEncoding.decodeStringArray(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // Unlike IntegerArrayValueEditor, this keeps the inherited hasSeparators, so the field
        // stays wrapped with the project's variable button.
        add(new HintComponent("A list of quoted strings, separated by commas. Prefix quotes in strings and backslashes in strings with '\\'.<br/><br/>Example: <code>\"One\", \"A \\\"B\\\" C\", \"C:\\\\Test\"</code>"), "newline, growx, skip");
    }

}
