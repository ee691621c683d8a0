/*
 * Lets undo return the user to where an edit was made in a BeanTreeTableSelector. saveState
 * records the selected row and scroll position, restoreState reselects that row and scrolls back,
 * and activate brings the view forward.
 */
package com.install4j.undo;

import com.melmedor.undo.ViewItemAction;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.PropertyRow;

public class ConfigRegistryAdapter implements ViewItemAction {
    private final BeanTreeTableSelector selector;

    private PropertyRow row;
    private int scrollPosition;

    public ConfigRegistryAdapter(BeanTreeTableSelector selector) {
        this.selector = selector;
    }

    @Override
    public void activate() {
        selector.activatorProvider().createViewActivator().activate();
    }

    @Override
    public void saveState() {
        row = (PropertyRow) selector.getSelectedElement();
        scrollPosition = selector.getEditorContext().getScrollState().getPosition();
    }

    @Override
    public void restoreState() {
        selector.selectRow(row, true);
        selector.getEditorContext().getScrollState().setPosition(scrollPosition);
    }

    @Override
    public Object getEditedObject() {
        return row.getProperty();
    }
}
