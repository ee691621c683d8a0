/*
 * Tree-table row wrapping one BeanConfig, which serves as the value of every column. The readOnly
 * flag blocks editing, removing and moving. The disabled flag is only stored and reported. A row
 * has children only if its bean is enabled, is not a removable add-on and the superclass reports
 * children. Two rows count as the same on refresh when they wrap the same bean instance.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.columns.EnumColumnRow;
import com.install4j.config.beans.BeanConfig;

public class PropertyRow extends EnumColumnRow {
    private BeanConfig bean;
    private boolean readOnly;
    private boolean disabled;

    /**
     * Both flags default to false, so the row is editable, removable and movable.
     */
    public PropertyRow(BeanConfig bean) {
        this(bean, false, false);
    }

    public PropertyRow(BeanConfig bean, boolean readOnly, boolean disabled) {
        this.bean = bean;
        this.readOnly = readOnly;
        this.disabled = disabled;
    }

    public BeanConfig getProperty() {
        return bean;
    }

    /**
     * The column is ignored; every column yields the bean itself.
     */
    protected Object getValue(TableColumn2 column) {
        return bean;
    }

    @Override
    protected Class<TableColumn2> getColumnClass() {
        return TableColumn2.class;
    }

    @Override
    public boolean isEditEnabled() {
        return !readOnly;
    }

    @Override
    public boolean isRemovable() {
        return !readOnly;
    }

    @Override
    public boolean isMoveable() {
        return !readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public boolean hasChildren() {
        return bean.isEnabled() && !TreeRows.isRemovableAddOn(bean) && super.hasChildren();
    }

    @Override
    public boolean isEquivalentForRefresh(EnumColumnRow otherRow) {
        // Compares bean identity, not equality; the cast requires the other row to be a
        // PropertyRow.
        return ((PropertyRow) otherRow).bean == bean;
    }

    @Override
    protected Object getValueAt(Enum column) {
        return getValue((TableColumn2)column);
    }
}
