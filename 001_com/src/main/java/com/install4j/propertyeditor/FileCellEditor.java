/*
 * Edits a File property as a text field with a variable button, and adds a file-chooser button
 * around it through FileChooserButtons. For each cell, the property's ContentTypeOption decides
 * whether installer variables are offered, and the property's converter context is taken over
 * before the superclass builds the field.
 */
package com.install4j.propertyeditor;

import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.dialog.FileChooserButtons;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTableModel;

import java.awt.Component;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTable;

public class FileCellEditor extends TextFieldCellEditor2 {

    private FileChooserButtons chooserHelper;

    public FileCellEditor(VariableButtonFactory decorator, FileChooserHandler runtimeContext) {
        super(File.class, decorator);
        chooserHelper = new FileChooserButtons(_textField, runtimeContext, null);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Property property = ((PropertyTableModel) table.getModel()).getPropertyAt(row);
        // The property's editor context must be a ContentTypeOption, or this cast fails.
        ContentTypeOption contentTypeOption = (ContentTypeOption) property.getEditorContext();

        // This is set before the superclass call, because that call applies the variable hints
        // from this flag.
        setShowInstallerVariables(contentTypeOption.isSelectable());
        // The property's converter context picks the converter: ExternalFile properties get theirs.
        setConverterContext(property.getConverterContext());

        JPanel panel = (JPanel) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The property is stored on the chooser button. FileChooserHandler reads it from there
        // when no current property has been set.
        chooserHelper.getButton().putClientProperty(FileChooserHandler.PROPERTY_KEY, property);
        JPanel component = chooserHelper.createPanel(panel, false, false);

        setEditorComponent(component);
        return component;
    }
}
