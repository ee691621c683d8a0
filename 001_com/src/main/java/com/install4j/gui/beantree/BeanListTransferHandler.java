/*
 * Handles drag and drop for a BeanListPanel. It offers a single data flavor taken from the owning
 * panel's mode. When a row is created for a dropped bean, it also adds child rows for a group's
 * nested beans and then repaints that row.
 */
package com.install4j.gui.beantree;

import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.beans.propertypanel.ElementTransferHandler;
import com.install4j.beans.propertypanel.PropertyModifier;
import com.install4j.beans.propertypanel.PropertyRow;
import com.jidesoft.grid.ExpandableRow;

import java.awt.datatransfer.DataFlavor;
import java.util.List;

public class BeanListTransferHandler extends ElementTransferHandler<BeanListPanel> {
    public BeanListTransferHandler(BeanListPanel view) {
        super(view);
    }

    @Override
    protected DataFlavor[] getFlavors() {
        // Only the flavor of the owner's ConfigType is offered.
        return new DataFlavor[]{( (BeanListPanel)getView()).createIconSizeMenu().getBeanListPanelMode().getDataFlavor()};
    }

    @Override
    protected PropertyRow createElement(BeanConfig action, ExpandableRow expandableRow, PropertyModifier modifier) {
        PropertyRow element = super.createElement(action, expandableRow, modifier);
        // If the superclass returns null, no children are added and null is passed on.
        if (element != null) {
            if (action instanceof ActionItem) {
                List<BeanConfig> beanConfigs = ( (ActionItem)action ).getBeanConfigs();
                for (BeanConfig beanConfig : beanConfigs) {
                    // The modifier is applied to each nested bean as its row is added,
                    // recursively.
                    RowTreeBuilder.addBeanRow(element, beanConfig, modifier);
                }
            }

            int index = view.getTable().getRowIndex(element);
            // Fires an update for just this row's index so that it repaints.
            view.getTableModel().fireTableRowsUpdated(index, index);
        }
        return element;
    }
}
