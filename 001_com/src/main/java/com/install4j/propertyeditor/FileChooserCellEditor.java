/*
 * Extends the file cell editor so that its path field sits in a panel from FileEditorHelper, which
 * also offers editing the file's content with the editor of the given type.
 */
package com.install4j.propertyeditor;

import com.melmedor.config.ConfigProvider;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.dialog.EditorFactory;
import com.install4j.dialog.FileEditorHelper;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Cell editor for a text or HTML file property: besides choosing the file, the content of the
 * file can be edited in place.
 */
public class FileChooserCellEditor extends FileCellEditor {

    private final FileEditorHelper fileEditor;

    public FileChooserCellEditor(VariableButtonFactory decorator, FileChooserHandler chooser, ConfigProvider configProvider,
                                 VariableEditorHost editorHost, EditorFactory.EditorType editorType) {
        super(decorator, chooser);
        // The helper works on the inherited text field and this editor, with the same chooser and
        // config provider.
        fileEditor = new FileEditorHelper(_textField, this, chooser, configProvider, editorHost, editorType);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JComponent component = (JComponent) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Each edit wraps the base component in a new panel and makes it the editor component, so
        // the table shows the panel instead of the bare field.
        JPanel panel = fileEditor.createPanel(component, false, false);
        setEditorComponent(panel);
        return panel;
    }
}
