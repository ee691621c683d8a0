/*
 * Defines the single FILE column of the file list: a sortable String column labelled File whose
 * editor context selects AbstractFileListEditor's file chooser cell editor.
 */
package com.install4j.editor.files;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;

public enum FileColumn implements ColumnSpecProvider {
    FILE(new ColumnSpec().setLabel("File").setValueClass(String.class).setEditorContext(AbstractFileListEditor.multipleFilesContext).setSortable(true));

    private final ColumnSpec columnSpec;

    FileColumn(ColumnSpec columnSpec) {
        this.columnSpec = columnSpec;
    }

    @Override
    public ColumnSpec getColumnSpec() {
        return columnSpec;
    }
}
