/*
 * Supplies code editors with an icon-mode setting that is read from and written straight through
 * to the shared global settings, and with a keyboard shortcut manager. One lazily created instance
 * is handed to every editor that asks for it.
 */
package com.install4j.propertyeditor;

import com.welneria.codeeditor.actions.ConfigSource;
import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.internal.util.IconMode;
import com.install4j.config.GlobalSettings;
import com.install4j.config.editor.CodeEditorShortcuts;

public class CodeEditorSupport implements ConfigSource {
    private static CodeEditorSupport instance;

    public static CodeEditorSupport getInstance() {
        // Created on the first call and returned unchanged afterwards; the check and the
        // assignment are not synchronized.
        if (instance == null) {
            instance = new CodeEditorSupport();
        }
        return instance;
    }

    private CodeEditorSupport() {
    }

    @Override
    public void setConfig(IconMode mode) {
        GlobalSettings.getInstance().setEditorIconMode(mode);
    }

    @Override
    public IconMode getConfig() {
        return GlobalSettings.getInstance().getEditorIconMode();
    }

    @Override
    public KeymapManager getSettings() {
        // A new shortcut object is built on every call instead of being kept.
        return new CodeEditorShortcuts();
    }
}
