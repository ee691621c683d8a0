package com.welneria.internal.gui;

import javax.swing.JToolBar;

import com.welneria.internal.util.IconMode;

/** The icon mode choice of the main tool bar (the actions without button group tag). */
public abstract class IconModePanel extends IconModeSelector {

    protected abstract void saveIconMode(IconMode iconMode);

    protected abstract IconMode loadIconMode();

    public void install(JToolBar toolBar) {
        attachTo(toolBar);
    }

    @Override
    protected final void setIconMode(IconMode iconMode) {
        saveIconMode(iconMode);
    }

    @Override
    protected final IconMode getIconMode() {
        return loadIconMode();
    }

    @Override
    protected String getContextName() {
        return null;
    }
}
