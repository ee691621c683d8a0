// Stands in for com.jidesoft.editor.action.EditorShortcutSchema of the commercial JIDE Code Editor (not
// served): the default key map of the editor's built-in commands (see DefaultInputHandler).
package com.jidesoft.editor.action;

import com.jidesoft.shortcut.KeyboardShortcut;
import com.jidesoft.shortcut.ShortcutSchema;

import javax.swing.KeyStroke;

public class EditorShortcutSchema extends ShortcutSchema {
    public static final String DEFAULT_SCHEMA_NAME = "Default";

    public EditorShortcutSchema() {
        super(DEFAULT_SCHEMA_NAME);
        add(DefaultInputHandler.COPY, "ctrl pressed C", "ctrl pressed INSERT");
        add(DefaultInputHandler.CUT, "ctrl pressed X", "shift pressed DELETE");
        add(DefaultInputHandler.PASTE, "ctrl pressed V", "shift pressed INSERT");
        add(DefaultInputHandler.UNDO, "ctrl pressed Z");
        add(DefaultInputHandler.REDO, "ctrl shift pressed Z", "ctrl pressed Y");
        add(DefaultInputHandler.SELECT_ALL, "ctrl pressed A");
        add(DefaultInputHandler.DELETE_LINE, "ctrl pressed D");
    }

    private void add(String key, String... strokes) {
        for (String stroke : strokes) {
            addShortcut(key, new KeyboardShortcut(KeyStroke.getKeyStroke(stroke)));
        }
    }
}
