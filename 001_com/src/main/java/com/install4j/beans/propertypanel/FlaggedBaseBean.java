/*
 * Abstract editor panel that acts as its own UndoConfigHandler. It keeps one boolean flag, which
 * isModifiedSaved reports exactly as setModified last set it, and one UndoSupport bound to this
 * panel. getWindow returns the panel itself.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.view.View2;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoSupport;
import com.install4j.ui.MainFrame;

public abstract class FlaggedBaseBean extends ElementEditorPanel implements UndoConfigHandler {

    private boolean enabledFlag;
    /**
     * Created once per panel with this panel as its handler; getUndoManager returns the same
     * instance every time.
     */
    private UndoSupport melmeDorUndoManager = new UndoSupport(this);

    public FlaggedBaseBean(MainFrame mainFrame) {
        super(mainFrame, false);
    }

    @Override
    public boolean isModifiedSaved() {
        return enabledFlag;
    }

    @Override
    public void setModified(boolean b) {
        enabledFlag = b;
    }

    @Override
    public UndoSupport getUndoManager() {
        return melmeDorUndoManager;
    }

    @Override
    public void setActivator(View2 view) {

    }

    @Override
    public UndoConfigHandler getWindow() {
        return this;
    }
}
