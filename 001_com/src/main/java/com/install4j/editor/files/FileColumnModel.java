/*
 * Row element for FileListEditor that holds one path string, with its columns described by the
 * FileColumn enum.
 */
package com.install4j.editor.files;

import com.welneria.internal.gui.columns.NamedElement;

public class FileColumnModel extends NamedElement<FileColumn> {
    public FileColumnModel(String value, FileListEditor listEditor) {
        super(value, listEditor);
    }

    @Override
    protected Class<FileColumn> getColumnClass() {
        return FileColumn.class;
    }
}
