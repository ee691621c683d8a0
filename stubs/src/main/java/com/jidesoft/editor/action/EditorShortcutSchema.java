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
        add("Clipboard Paste with Dialog", "ctrl shift pressed V", "ctrl shift pressed INSERT");
        add(DefaultInputHandler.UNDO, "ctrl pressed Z");
        add(DefaultInputHandler.REDO, "ctrl shift pressed Z");
        add(DefaultInputHandler.SELECT_ALL, "ctrl pressed A");
        add(DefaultInputHandler.DELETE_LINE, "ctrl pressed Y");
        add("Duplication Selection", "ctrl pressed D");
        add("Backspace", "pressed BACK_SPACE", "shift pressed BACK_SPACE");
        add("Delete to Word Start", "ctrl pressed BACK_SPACE");
        add("Delete", "pressed DELETE");
        add("Delete to Word End", "ctrl pressed DELETE");
        add("Insert Line Break", "pressed ENTER");
        add("Start New Line", "shift pressed ENTER");
        add("Unindent Selection", "shift pressed TAB");
        add("Join Lines", "ctrl shift pressed J");
        add("Toggle Insert/Overwrite", "pressed INSERT");
        add("Move Caret to Line Start", "pressed HOME");
        add("Move Caret to Line End", "pressed END");
        add("Select to Line Start", "shift pressed HOME");
        add("Select to Line End", "shift pressed END");
        add("Move Caret to Document Start", "ctrl pressed HOME");
        add("Move Caret to Document End", "ctrl pressed END");
        add("Select to Document Start", "ctrl shift pressed HOME");
        add("Select to Document End", "ctrl shift pressed END");
        add("Page Up", "pressed PAGE_UP");
        add("Page Down", "pressed PAGE_DOWN");
        add("Select to Previous Page", "shift pressed PAGE_UP");
        add("Select to Next Page", "shift pressed PAGE_DOWN");
        add("Move Caret to Previous Char", "pressed LEFT");
        add("Select Previous Char", "shift pressed LEFT");
        add("Move Caret to Previous Word", "ctrl pressed LEFT");
        add("Select Previous Word", "ctrl shift pressed LEFT");
        add("Move Caret to Next Char", "pressed RIGHT");
        add("Select Next Char", "shift pressed RIGHT");
        add("Move Caret to Next Word", "ctrl pressed RIGHT");
        add("Select Next Word", "ctrl shift pressed RIGHT");
        add("Move Caret to Previous Line", "pressed UP");
        add("Select Previous Line", "shift pressed UP");
        add("Move Caret to Next Line", "pressed DOWN");
        add("Select Next Line", "shift pressed DOWN");
        add("Goto Line", "ctrl pressed G");
        add("Line Comments", "ctrl pressed SLASH");
        add("Block Comments", "ctrl shift pressed SLASH");
        add("Find", "ctrl pressed F");
        add("Find Next Occurrence", "pressed F3");
        add("Find Previous Occurrence", "shift pressed F3");
        add("Replace", "ctrl pressed R");
        add("Toggle Case", "ctrl shift pressed U");
    }

    private void add(String key, String... strokes) {
        for (String stroke : strokes) {
            addShortcut(key, new KeyboardShortcut(KeyStroke.getKeyStroke(stroke)));
        }
    }
}
