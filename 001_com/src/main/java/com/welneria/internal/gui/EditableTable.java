package com.welneria.internal.gui;

import javax.swing.JTable;

/** A table whose cell edits are committed only if the validator accepts the new value. */
public class EditableTable extends JTable {

    public interface Validator {
        /** property is the column name of the edited cell. */
        boolean validate(EditableTable table, String property, Object newValue);
    }

    private Validator validator;

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (validator == null || validator.validate(this, getColumnName(column), value)) {
            super.setValueAt(value, row, column);
        }
    }
}
