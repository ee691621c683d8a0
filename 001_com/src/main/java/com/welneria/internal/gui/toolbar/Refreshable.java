package com.welneria.internal.gui.toolbar;

public interface Refreshable {
    public void refresh();
}
