package com.install4j.propertyeditor;

import com.melmedor.ui.variables.VariableButtonFactory;

/**
 * Text cell editor for a file path: its variable button also inserts file and directory paths.
 */
public class FileEditor extends TextFieldCellEditor2 {

    public FileEditor(Class type, VariableButtonFactory decorator) {
        super(type, decorator, false, false, false, true, true);
    }
}
