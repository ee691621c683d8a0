// Stands in for com.jidesoft.combobox.PopupPanel of the commercial JIDE Grids (not served): the content of a
// combo box popup; choosing a value sets the selected object and tells the item listeners.
package com.jidesoft.combobox;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

public class PopupPanel extends JPanel implements ItemSelectable {
    private Object selectedObject;
    private String title;
    private Component defaultFocusComponent;

    public PopupPanel() {
        super(new BorderLayout());
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    public void setSelectedObject(Object selectedObject) {
        Object old = this.selectedObject;
        if (!Objects.equals(old, selectedObject)) {
            this.selectedObject = selectedObject;
            if (old != null) {
                fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED));
            }
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectedObject, ItemEvent.SELECTED));
        }
    }

    /** Sets the object without telling listeners, when the combo box shows the popup. */
    public void initSelectedObject(Object selectedObject) {
        this.selectedObject = selectedObject;
    }

    @Override
    public Object[] getSelectedObjects() {
        return selectedObject == null ? null : new Object[]{selectedObject};
    }

    protected void fireItemStateChanged(ItemEvent e) {
        for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
            l.itemStateChanged(e);
        }
    }

    @Override
    public void addItemListener(ItemListener l) {
        listenerList.add(ItemListener.class, l);
    }

    @Override
    public void removeItemListener(ItemListener l) {
        listenerList.remove(ItemListener.class, l);
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Component getDefaultFocusComponent() { return defaultFocusComponent; }
    public void setDefaultFocusComponent(Component c) { this.defaultFocusComponent = c; }
}
