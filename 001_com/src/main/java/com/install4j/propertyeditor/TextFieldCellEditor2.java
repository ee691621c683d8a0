/*
 * Text cell editor that wraps JIDE's text field in a variable button from VariableButtonFactory
 * and attaches auto-completion when the property asks for it. Flags given at construction become
 * client properties on the text field each time an editor component is requested. Two of those
 * flags can be changed by subclasses through setters. The shorter constructors turn installer and
 * i18n variables on and environment variables, file paths and directory paths off.
 */
package com.install4j.propertyeditor;

import com.jidesoft.grid.TextFieldCellEditor;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.swing.AutoCompletion;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

public class TextFieldCellEditor2 extends TextFieldCellEditor {

    private VariableButtonFactory decorator;

    private AutoCompletion autoCompletion;

    private boolean showInstallerVariables;
    private boolean showI18nVariables;
    private final boolean showEnvironmentVariables;
    private final boolean showFilePaths;
    private final boolean showDirectoryPaths;

    public TextFieldCellEditor2(VariableButtonFactory decorator) {
        this(String.class, decorator);
    }

    public TextFieldCellEditor2(Class type, VariableButtonFactory decorator) {
        this(type, decorator, true, true, false);
    }


    public TextFieldCellEditor2(Class type, VariableButtonFactory decorator, boolean showInstallerVariables, boolean showI18nVariables, boolean showEnvironmentVariables) {
        this(type, decorator, showInstallerVariables, showI18nVariables, showEnvironmentVariables, false, false);
    }

    public TextFieldCellEditor2(Class type, VariableButtonFactory decorator, boolean showInstallerVariables, boolean showI18nVariables, boolean showEnvironmentVariables, boolean showFilePaths, boolean showDirectoryPaths) {
        super(type);
        this.decorator = decorator;
        this.showInstallerVariables = showInstallerVariables;
        this.showI18nVariables = showI18nVariables;
        this.showEnvironmentVariables = showEnvironmentVariables;
        this.showFilePaths = showFilePaths;
        this.showDirectoryPaths = showDirectoryPaths;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The superclass is expected to return its JTextField, and the code below configures that
        // same shared field.
        JTextField textField = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        TableModel model = table.getModel();
        // The previous completion is uninstalled first, so its listeners on the shared field do
        // not carry over from the last edited cell.
        if (autoCompletion != null) {
            autoCompletion.uninstallListeners();
            autoCompletion = null;
        }
        if (model instanceof PropertyTableModel) {
            Object editorContext = ((PropertyTableModel) model).getPropertyAt(row).getEditorContext();
            // Completions are attached only for an AutoCompletionEditorContext with a non-null
            // array. A new AutoCompletion is created each time the component is requested, after
            // the previous one has been uninstalled.
            if (editorContext instanceof AutoCompletionEditorContext) {
                String[] completions = ((AutoCompletionEditorContext) editorContext).getCompletions();
                if (completions != null) {
                    autoCompletion = new AutoCompletion(_textField, completions);
                }
            }
        }
        // Hints are only put when their flag is true. Installer and i18n hints are removed when
        // their flag is false.
        applyVariableHints(textField);
        textField.putClientProperty("buttonFocussable", Boolean.FALSE);
        // The wrapper from the decorator is both the editor component that is registered and the
        // component that is returned, so the table shows the button along with the field.
        JComponent variableButton = decorator.createVariableButton(textField);
        setEditorComponent(variableButton);

        return variableButton;
    }

    /**
     * This runs on every editor request, so flags changed through the setters take effect on the
     * next request.
     */
    protected void applyVariableHints(JTextField textField) {
        if (showInstallerVariables) {
            textField.putClientProperty("showInstallerRuntimeVariables", Boolean.TRUE);
        } else {
            textField.putClientProperty("showInstallerRuntimeVariables", null);
        }
        if (showI18nVariables) {
            textField.putClientProperty("showI18nVariables", Boolean.TRUE);
        } else {
            textField.putClientProperty("showI18nVariables", null);
        }
        if (showEnvironmentVariables) {
            textField.putClientProperty("environmentVariables", Boolean.TRUE);
        }
        if (showFilePaths) {
            textField.putClientProperty("showInsertFilePath", Boolean.TRUE);
        }
        if (showDirectoryPaths) {
            textField.putClientProperty("showInsertDirectoryPath", Boolean.TRUE);
        }
    }

    /**
     * FileCellEditor calls this right before requesting the component, so the new value applies to
     * that same cell.
     */
    protected void setShowInstallerVariables(boolean showInstallerVariables) {
        this.showInstallerVariables = showInstallerVariables;
    }

    protected void setShowI18nVariables(boolean showI18nVariables) {
        this.showI18nVariables = showI18nVariables;
    }
}
