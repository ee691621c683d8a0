// Stands in for com.jidesoft.grid.Property of the commercial JIDE Grids (not served): one row of a
// PropertyTable, column 0 the property itself (shown by its display name), column 1 its value.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Maps a named, typed property onto a two-column row: column 0 gives the property object itself,
 * column 1 its abstract value. Only column 1 is editable, and only while the editable flag is set;
 * writing it calls setValue, then fires a "value" change with the previous value to the listeners
 * added here. The display name falls back to the name, and getFullName returns the plain name.
 */
public abstract class Property extends DefaultExpandableRow {
    public static final String PROPERTY_VALUE = "value";

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private String name;
    private String displayName;
    private String description;
    private String category;
    private Class<?> type = String.class;
    private EditorContext editorContext;
    private ConverterContext converterContext;
    private boolean editable = true;
    private boolean hidden;
    private boolean categoryRow;
    private javax.swing.CellEditor cellEditor;
    private javax.swing.table.TableCellRenderer tableCellRenderer;

    protected Property() {
    }

    protected Property(String name) {
        this.name = name;
    }

    protected Property(String name, String description) {
        this(name);
        this.description = description;
    }

    protected Property(String name, String description, Class<?> type) {
        this(name, description);
        this.type = type;
    }

    protected Property(String name, String description, Class<?> type, String category) {
        this(name, description, type);
        this.category = category;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public boolean hasValue() {
        return true;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFullName() { return name; }
    public String getDisplayName() { return displayName != null ? displayName : name; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public Class<?> getType() { return type; }
    public void setType(Class<?> type) { this.type = type; }
    public EditorContext getEditorContext() { return editorContext; }
    public void setEditorContext(EditorContext editorContext) { this.editorContext = editorContext; }
    public ConverterContext getConverterContext() { return converterContext; }
    public void setConverterContext(ConverterContext converterContext) { this.converterContext = converterContext; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
    /** The editor of this property's value, before CellEditorManager's. */
    public javax.swing.CellEditor getCellEditor() { return cellEditor; }
    public void setCellEditor(javax.swing.CellEditor cellEditor) { this.cellEditor = cellEditor; }
    public javax.swing.table.TableCellRenderer getTableCellRenderer() { return tableCellRenderer; }
    public void setTableCellRenderer(javax.swing.table.TableCellRenderer renderer) { this.tableCellRenderer = renderer; }

    /** True for a header row that groups the properties below it. */
    public boolean isCategoryRow() { return categoryRow; }
    public void setCategoryRow(boolean categoryRow) { this.categoryRow = categoryRow; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public Object getValueAt(int columnIndex) {
        return columnIndex == 0 ? this : getValue();
    }

    @Override
    public void setValueAt(Object value, int columnIndex) {
        if (columnIndex == 1) {
            Object old = getValue();
            setValue(value);
            firePropertyChange(PROPERTY_VALUE, old, value);
        }
    }

    @Override
    public boolean isCellEditable(int columnIndex) {
        return columnIndex == 1 && isEditable();
    }

    @Override
    public Class<?> getCellClassAt(int columnIndex) {
        return columnIndex == 0 ? String.class : getType();
    }

    @Override
    public ConverterContext getConverterContextAt(int columnIndex) {
        return columnIndex == 1 ? getConverterContext() : null;
    }

    @Override
    public EditorContext getEditorContextAt(int columnIndex) {
        return columnIndex == 1 ? getEditorContext() : null;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
