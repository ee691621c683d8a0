package com.welneria.internal.gui.p.editor;

import com.welneria.internal.util.XmlProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Editor class that listens to its element and marks the owner as modified when the element changes
 * @param <E> the type of element
 */
public class ListItemEditor<E extends XmlProperties>
        extends ChildEditorPanel<E>
        implements PropertyChangeListener {

    private boolean dirty;

    public ListItemEditor(ListEditor<E> owner) {
        super(owner);
    }

    @Override
    public void setValue(E value) {
        // The listener moves from the old element to the new one, so only the shown element can
        // mark the editor dirty.
        XmlProperties xmlObject = (XmlProperties) getValue();
        if (xmlObject != null) {
            xmlObject.removePropertyChangeListener(this);
        }
        super.setValue(value);
        if (value != null) {
            ((XmlProperties)value).addPropertyChangeListener(this);
        }
        // Reset after switching, so changes to a previous element are not reported for the new
        // one.
        dirty = false;
    }

    /**
     * User has picked another item
     */
    @Override
    public final void onHide() {
        super.onHide();

        commitEdits();

        // The owner is marked modified only if the current value fired a property change since
        // setValue.
        if (dirty) {
            getOwner().modified();
        }
    }

    /**
     * Hook for subclasses, called when the editor is hidden
     */
    protected void commitEdits() {

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events from any other source are ignored.
        if (evt.getSource() == getValue()) {
            dirty = true;
        }

    }

    /**
     * Hook for subclasses; does nothing by default
     * @param label label
     */
    public void setLabel(String label) {
    }

}
