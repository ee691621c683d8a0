/*
 * Table cell renderer that shows a property value as its converter text followed by styled text
 * that a subclass adds in appendValue. Every call reuses this one label for every cell, so the
 * font, colors and style ranges are set again on each call. A converter may be set at any time;
 * without one the value's toString is used.
 */
package com.install4j.propertyeditor;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a property value as the text of its converter, followed by styled text that a subclass
 * appends for the value.
 */
public abstract class StyledValueRenderer extends StyledLabel implements TableCellRenderer {

    private final ConverterContext context;
    private ObjectConverter converter;

    protected StyledValueRenderer(ConverterContext context) {
        this.context = context;
        setOpaque(true);
    }

    public void setConverter(ObjectConverter converter) {
        this.converter = converter;
    }

    protected abstract void appendValue(Object value, StyledLabelBuilder builder);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setFont(table.getFont());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        // Without a converter a null value shows as empty text, and a converter that returns null
        // also ends up as empty text below.
        String text = converter != null ? converter.toString(value, context) : value == null ? "" : value.toString();
        StyledLabelBuilder builder = new StyledLabelBuilder();
        builder.add(text == null ? "" : text);
        appendValue(value, builder);
        // Removes the style ranges of the previously painted cell before configure applies the new
        // ones, because the label is shared by all cells.
        clearStyleRanges();
        builder.configure(this);
        return this;
    }
}
