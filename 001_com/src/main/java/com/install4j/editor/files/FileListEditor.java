/*
 * Concrete file list editor with the single FILE column, where every created or picked path
 * becomes a FileColumnModel row. It allows multiple files, which also enables installer runtime
 * variables in the chooser text field. The column spec provider and the default column are both
 * FileColumn.FILE.
 */
package com.install4j.editor.files;

import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.welneria.internal.gui.columns.NamedElement;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.dialog.FileChooserHandler;

import org.jetbrains.annotations.NotNull;

public class FileListEditor extends AbstractFileListEditor {

    public FileListEditor(VariableButtonFactory project, FileChooserHandler settings) {
        super(project, settings);
    }

    @Override
    public ColumnSpecProvider[] getColumnSpecsProviders() {
        return FileColumn.values();
    }

    @NotNull
    protected FileColumn getDefaultColumn() {
        return FileColumn.FILE;
    }

    protected FileColumnModel newColumnModel(String value) {
        return new FileColumnModel(value, this);
    }

    @Override
    protected boolean allowsMultiple() {
        return true;
    }

    @NotNull
    @Override
    protected ColumnSpecProvider getColumnSpecProvider() {
        return getDefaultColumn();
    }

    @Override
    protected NamedElement createElement(String text) {
        return newColumnModel(text);
    }
}
