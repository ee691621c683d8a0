// Stands in for com.jidesoft.grid.ContextSensitiveCellEditor of the commercial JIDE Grids (not served): the
// base of the cell editors, with the value type, converter and contexts.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.table.TableCellEditor;
import javax.swing.border.Border;
import java.util.EventObject;

public abstract class ContextSensitiveCellEditor extends AbstractCellEditor implements TableCellEditor {
    public static final Border DEFAULT_CELL_EDITOR_BORDER = BorderFactory.createEmptyBorder(0, 2, 0, 0);

    private Class<?> type = String.class;
    private ConverterContext converterContext;
    private EditorContext editorContext;
    private ObjectConverter converter;
    private int clickCountToStart = 1;

    public Class<?> getType() { return type; }
    public void setType(Class<?> type) { this.type = type; }
    public ConverterContext getConverterContext() { return converterContext; }
    public void setConverterContext(ConverterContext context) { this.converterContext = context; }
    public EditorContext getEditorContext() { return editorContext; }
    public void setEditorContext(EditorContext context) { this.editorContext = context; }
    public int getClickCountToStart() { return clickCountToStart; }
    public void setClickCountToStart(int count) { this.clickCountToStart = count; }

    public ObjectConverter getConverter() {
        return converter != null ? converter : ObjectConverterManager.getConverter(type, converterContext);
    }

    public void setConverter(ObjectConverter converter) {
        this.converter = converter;
    }

    protected String toText(Object value) {
        if (value == null) {
            return "";
        }
        ObjectConverter c = getConverter();
        return c != null ? c.toString(value, converterContext) : value.toString();
    }

    protected Object fromText(String text) {
        ObjectConverter c = getConverter();
        return c != null && type != String.class ? c.fromString(text, converterContext) : text;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        return !(e instanceof java.awt.event.MouseEvent me) || me.getClickCount() >= clickCountToStart;
    }
}
