// Stands in for com.jidesoft.editor.action.DefaultInputHandler of the commercial JIDE Code Editor (not
// served): finds the command a key stroke is bound to in the active schema of a ShortcutSchemaManager and
// runs the action registered under that name with InputHandler.addAction.
package com.jidesoft.editor.action;

import com.jidesoft.editor.CodeEditor;
import com.jidesoft.shortcut.KeyboardShortcut;
import com.jidesoft.shortcut.Shortcut;
import com.jidesoft.shortcut.ShortcutSchema;
import com.jidesoft.shortcut.ShortcutSchemaManager;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class DefaultInputHandler extends InputHandler {
    public static final String COPY = "Copy";
    public static final String CUT = "Cut";
    public static final String PASTE = "Paste";
    public static final String UNDO = "Undo";
    public static final String REDO = "Redo";
    public static final String SELECT_ALL = "Select All";
    public static final String DELETE_LINE = "Delete Line";

    static {
        addAction(COPY, action(e -> editor(e).clipboardCopy()));
        addAction(CUT, action(e -> editor(e).clipboardCut()));
        addAction(PASTE, action(e -> editor(e).clipboardPaste()));
        addAction(UNDO, action(e -> editor(e).undo()));
        addAction(REDO, action(e -> editor(e).redo()));
        addAction(SELECT_ALL, action(e -> editor(e).selectAll()));
        addAction(DELETE_LINE, action(e -> editor(e).deleteLine()));
    }

    private static Action action(ActionListener listener) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                listener.actionPerformed(e);
            }
        };
    }

    private static CodeEditor editor(ActionEvent e) {
        return (CodeEditor)e.getSource();
    }

    private ShortcutSchemaManager shortcutSchemaManager;
    private final ShortcutSchema defaultSchema = new EditorShortcutSchema();

    public ShortcutSchemaManager getShortcutSchemaManager() {
        return shortcutSchemaManager;
    }

    public void setShortcutSchemaManager(ShortcutSchemaManager manager) {
        this.shortcutSchemaManager = manager;
    }

    /** The schema in force: the manager's active one, else the editor defaults. */
    public ShortcutSchema getShortcutSchema() {
        ShortcutSchema active = shortcutSchemaManager == null ? null : shortcutSchemaManager.getActiveShortcutSchema();
        return active != null ? active : defaultSchema;
    }

    /** The command bound to the key stroke, or null. */
    public String getCommand(KeyStroke keyStroke) {
        KeyboardShortcut pressed = new KeyboardShortcut(keyStroke);
        ShortcutSchema schema = getShortcutSchema();
        for (String key : schema.getShortcutKeys()) {
            for (Shortcut s : schema.getShortcuts(key)) {
                if (pressed.equals(s)) {
                    return key;
                }
            }
        }
        return null;
    }

    @Override
    public boolean handleKeyEvent(CodeEditor editor, KeyEvent event) {
        if (event.getID() != KeyEvent.KEY_PRESSED) {
            return false;
        }
        String command = getCommand(KeyStroke.getKeyStrokeForEvent(event));
        ActionListener action = command == null ? null : getAction(command);
        if (action == null) {
            return false;
        }
        action.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, command, event.getWhen(), event.getModifiersEx()));
        event.consume();
        return true;
    }
}
