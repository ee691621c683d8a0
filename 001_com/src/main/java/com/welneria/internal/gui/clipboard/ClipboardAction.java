/*
 * Base for toolbar clipboard actions, holding the ClipboardOperations target that each subclass
 * calls when it fires.
 */
package com.welneria.internal.gui.clipboard;

import com.welneria.internal.gui.ToolBarAction;

public abstract class ClipboardAction extends ToolBarAction {

    private ClipboardOperations handler;

    public ClipboardAction(ClipboardOperations handler) {
        this.handler = handler;
    }

    protected ClipboardOperations getHandler() {
        return handler;
    }
}
