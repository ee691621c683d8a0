/*
 * A list selector base that reads the global show-ids setting. It registers itself with the global
 * settings when its event handlers are set up, and it repaints whenever the ID display setting
 * changes, so its items are drawn again with the new setting.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.selector2.ListSelector;
import com.install4j.config.GlobalSettings;
import com.install4j.config.IdChangeListener;

import java.awt.Component;

public abstract class ShowIdsAwareBase<E> extends ListSelector<E> implements ShowIdsOption, IdChangeListener {

    public ShowIdsAwareBase(Component parent) {
        super(parent);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        GlobalSettings.getInstance().addIdChangeListener(this);
    }

    @Override
    public boolean isShowIds() {
        return GlobalSettings.getInstance().isShowIds();
    }

    @Override
    public void idDisplaySettingChanged() {
        repaint();
    }
}
