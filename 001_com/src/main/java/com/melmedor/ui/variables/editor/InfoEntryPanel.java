/*
 * Entry panel that only shows a fixed message. It has no input, always validates, and its load,
 * save and clear do nothing, so the config is shaped entirely by createConfig.
 */
package com.melmedor.ui.variables.editor;

import com.welneria.internal.gui.MultiLineLabel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

import com.melmedor.config.RootedConfig;

public abstract class InfoEntryPanel extends EntryPanel {
    private String message;

    protected InfoEntryPanel(String message) {
        this.message = message;
    }

    @Override
    public void buildUi(@NotNull EntryTypeDialog editor) {
        setLayout(new MigLayout("insets 0, wrap", "[grow]", "[grow]"));
        // The message fills the single growing cell of the panel.
        add(new MultiLineLabel(message), "grow, w 100");
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean validateEntry() {
        return true;
    }

    @Override
    public void loadConfig(@NotNull RootedConfig config) {
    }

    @Override
    public void saveConfig(@NotNull RootedConfig config) {
    }
}
