// Stands in for com.jidesoft.grid.ContextSensitiveCellRenderer of the commercial JIDE Grids (not served): a
// table renderer that shows a value as text through jide-oss's ObjectConverterManager.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import java.awt.Component;

public class ContextSensitiveCellRenderer extends DefaultTableCellRenderer {
    private Class<?> type;
    private ConverterContext converterContext;
    private ObjectConverter converter;

    public ContextSensitiveCellRenderer() {
    }

    public ContextSensitiveCellRenderer(Class<?> type) {
        this.type = type;
    }

    public ContextSensitiveCellRenderer(Class<?> type, ConverterContext converterContext) {
        this.type = type;
        this.converterContext = converterContext;
    }

    public Class<?> getType() { return type; }
    public void setType(Class<?> type) { this.type = type; }
    public ConverterContext getConverterContext() { return converterContext; }
    public void setConverterContext(ConverterContext context) { this.converterContext = context; }
    public ObjectConverter getConverter() { return converter; }
    public void setConverter(ObjectConverter converter) { this.converter = converter; }

    /** Gives a renderer component the table's colours and font for the cell's selection state, and the focus border. */
    public static void installColorFontAndBorder(JTable table, javax.swing.JComponent component, boolean isSelected, boolean hasFocus, int row, int column) {
        component.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        component.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        component.setFont(table.getFont());
        javax.swing.border.Border focus = javax.swing.UIManager.getBorder("Table.focusCellHighlightBorder");
        component.setBorder(hasFocus && focus != null ? focus : javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }

    /** Converts the value to the text shown. */
    protected String convertElementToString(Object value) {
        Class<?> t = type != null ? type : value != null ? value.getClass() : String.class;
        if (converter != null) {
            return converter.toString(value, getConverterContext());
        }
        return value instanceof String s ? s : ObjectConverterManager.toString(value, t, getConverterContext());
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setText(convertElementToString(value));
        return this;
    }
}
