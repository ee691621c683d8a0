package com.welneria.internal.gui.p.action;

import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.selector.ListEditorPanel;

/**
 * Abstract base class for list actions
 * @param <S> the type of ListEditorPanel subclass
 */
public abstract class ItemAction<S extends ListEditorPanel> extends ToolBarAction {

    /**
     * The panel every call of this action goes to. It is set in the constructor, and no shown code
     * replaces it.
     */
    private S target;

    protected ItemAction(S target) {
        this.target = target;
    }

    protected S getTarget() {
        return target;
    }

}
