package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.quicksearch.SearchRenderer;
import com.install4j.config.beans.BeanConfig;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

/**
 * Renders the name cell of a bean row: the bean icon, the bean title, the id in grey when ids are
 * shown, and an extra label that subclasses add (for example a count of child entries). The
 * bean tree's composite renderer delegates to one of these per bean type.
 */
public abstract class ConfigItemRenderer extends SearchRenderer {

    private boolean large;
    private final ShowIdsOption showIdsOption;

    protected ConfigItemRenderer(boolean large, ShowIdsOption showIdsOption) {
        this.large = large;
        this.showIdsOption = showIdsOption;
        setOpaque(true);
    }

    /**
     * The icons for a bean. Value and bean may both be null, then the icon of the bean type is
     * requested.
     */
    public abstract BeanIconHolder iconFor(Object value, BeanConfig beanConfig);

    public void applyIconSize(boolean large) {
        this.large = large;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        clearStyleRanges();
        setFont(table.getFont());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        if (value instanceof PropertyRow propertyRow) {
            BeanConfig bean = propertyRow.getProperty();
            BeanIconHolder icons = iconFor(value, bean);
            setIcon(icons == null ? null : (large ? icons.large() : icons.small()));
            StyledLabelBuilder builder = new StyledLabelBuilder();
            addItemLabel(builder, bean);
            if (shouldShowId(bean) && showIdsOption.isShowIds()) {
                builder.add(" [ID " + bean.getDisplayedId() + "]", Font.PLAIN, ShowIdsOption.ID_COLOR);
            }
            addExtraLabel(builder, propertyRow, propertyRow.getLevel());
            builder.configure(this);
        } else {
            setIcon(null);
            setText(value == null ? "" : value.toString());
        }
        return this;
    }

    protected void addItemLabel(StyledLabelBuilder builder, BeanConfig bean) {
        builder.add(itemLabel(bean));
    }

    protected String itemLabel(BeanConfig bean) {
        return bean.getTitle();
    }

    protected boolean shouldShowId(BeanConfig bean) {
        return true;
    }

    /**
     * Hook for text after the name; level is the row's depth in the tree.
     */
    protected void addExtraLabel(StyledLabelBuilder builder, PropertyRow row, int level) {
    }
}
