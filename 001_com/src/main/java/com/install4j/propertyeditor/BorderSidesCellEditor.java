/*
 * Table cell editor that turns a BorderSides value into four check boxes and back: bit i of the
 * flags maps to SIDES[i], so reading and building the flags use the same order. The one panel and
 * its boxes are reused for every edit.
 */
package com.install4j.propertyeditor;

import com.install4j.runtime.beans.formcomponents.BorderSides;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits the sides of a border with one check box per side. The flags are 1 top, 2 left, 4 bottom
 * and 8 right, so 15 is a border on all sides.
 */
public class BorderSidesCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final String[] SIDES = {"Top", "Left", "Bottom", "Right"};

    private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 4, 0));
    private final JCheckBox[] checkBoxes = new JCheckBox[SIDES.length];

    public BorderSidesCellEditor() {
        for (int i = 0; i < SIDES.length; i++) {
            checkBoxes[i] = new JCheckBox(SIDES[i]);
            checkBoxes[i].setOpaque(false);
            panel.add(checkBoxes[i]);
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Any other value, including null, starts with all boxes cleared.
        int flags = value instanceof BorderSides ? ((BorderSides) value).getBorderFlags() : 0;
        for (int i = 0; i < checkBoxes.length; i++) {
            // E.g. flags 5 (binary 0101) selects Top and Bottom.
            checkBoxes[i].setSelected((flags & (1 << i)) != 0);
        }
        // The panel takes the selection background so it matches the highlighted row; the boxes
        // are non-opaque so it shows through.
        panel.setBackground(table.getSelectionBackground());
        return panel;
    }

    @Override
    public Object getCellEditorValue() {
        int flags = 0;
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isSelected()) {
                flags |= 1 << i;
            }
        }
        // E.g. Left and Right checked give 2 | 8 = 10.
        return new BorderSides(flags);
    }
}
