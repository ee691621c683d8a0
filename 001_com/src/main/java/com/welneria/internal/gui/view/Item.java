package com.welneria.internal.gui.view;

import java.util.Collection;

import javax.swing.Icon;

/**
 * An entry of the navigation tree that stands for a view, possibly created later.
 */
public interface Item extends View2 {
    boolean isEnabled();

    Collection<? extends View2> getChildren();

    Icon getIcon(boolean selected);

    boolean isSelectable();

    boolean isDirty();

    default Class<?> getItemClass() {
        return getClass();
    }

    Object getValueObject();

    /** The view this entry stands for, once created on request. */
    @Override
    default View2 resolveDelegate() {
        return getValueObject() instanceof View2 view ? view : this;
    }
}
