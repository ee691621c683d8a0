package com.melmedor.ui.variables.editor;

import com.melmedor.config.RootedConfig;

/**
 * One kind of entry an EntryTypeDialog offers: its radio button text (toString), its card key, the
 * config class it creates and the panel class that edits it.
 */
public interface EntryAction {
    String getKey();

    Class<? extends EntryPanel> getPanelClass();

    Class<? extends RootedConfig> getConfigClass();
}
