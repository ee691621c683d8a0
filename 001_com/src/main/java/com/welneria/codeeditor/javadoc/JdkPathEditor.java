/*
 * Base cell editor for directory columns: a text field with a trailing browse button. The button
 * opens JdkTable's directory chooser, starting at the typed path, and commits the chosen directory
 * into the cell. Subclasses supply only the chooser title.
 */
package com.welneria.codeeditor.javadoc;

import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

import com.welneria.internal.gui.editors.TextButtonCellEditor;
import com.welneria.internal.gui.columns.ConfigurableTable;

import org.jetbrains.annotations.Nls;

public abstract class JdkPathEditor extends TextButtonCellEditor {

    private JdkTable jdkTable;

    @Nls
    protected abstract String getChooserTitle();

    @Override
    protected void configure(JTable table) {
        super.configure(table);
        // The table must be a ConfigurableTable whose config is the JdkTable; the browse button
        // needs it for chooseDirectory.
        jdkTable = (JdkTable) ((ConfigurableTable) table).getConfig();
    }

    @Override
    protected void addLeadingComponents(List<JComponent> components) {
        // nothing happening here
    }

    @Override
    protected void addTrailingComponents(List<JComponent> components) {
        components.add(createButton(e -> {
            File startDir = new File(_textField.getText());
            String dir = jdkTable.chooseDirectory(startDir, getChooserTitle());
            // A cancelled or rejected choice leaves the typed text untouched and the edit open.
            if (dir != null) {
                _textField.setText(dir);
                commitEdit();
            }
        }, "Choose JDK Home Directory", browseIcon));

    }
}
