/*
 * Edits a boolean variable value with a non-growing combo box that offers true and false, and
 * hands the selection back as the string "true" or "false".
 */
package com.install4j.variable.editor;

import com.welneria.internal.util.ModificationListener;
import com.install4j.ui.MainFrame;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class BooleanValueEditor extends ValueEditor {
    private JComboBox<Boolean> comboBox;

    public BooleanValueEditor(MainFrame project, ModificationListener listener) {
        super(project, listener);
    }

    protected boolean isComponentGrowing() {
        return false;
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        comboBox = new JComboBox<Boolean>(new Boolean[]{Boolean.TRUE, Boolean.FALSE});
    }

    @Override
    protected JComponent createEditorComponent() {
        return comboBox;
    }

    @Override
    public String getValue() {
        Object selectedItem = comboBox.getSelectedItem();
        // This is null only when nothing is selected, and saveValue then leaves the variable
        // unchanged.
        return selectedItem != null ? selectedItem.toString() : null;
    }

    @Override
    protected void setValueText(String text) {
        // parseBoolean maps "true" in any letter case to true, and maps null or any other text,
        // such as "yes", to false, so a missing value selects false.
        comboBox.setSelectedItem(Boolean.parseBoolean(text));
    }
}
