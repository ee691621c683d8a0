/*
 * List editor with no add buttons and no add, remove or reorder support. Subclasses still supply
 * the renderer and child editor, and selection stays available.
 */
package com.welneria.internal.gui.p.editor;

import java.awt.Component;

public abstract class ReadOnlyListEditor<E> extends ListEditor<E> {

    public ReadOnlyListEditor(Component owner) {
        super(owner);
    }

    @Override
    protected boolean isAddButtons() {
        return false;
    }

    @Override
    protected boolean isAddSupported() {
        return false;
    }

    @Override
    protected boolean isRemoveSupported() {
        return false;
    }

    @Override
    protected boolean isReorderSupported() {
        return false;
    }

}
