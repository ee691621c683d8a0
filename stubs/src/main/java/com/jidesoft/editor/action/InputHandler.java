// Stands in for com.jidesoft.editor.action.InputHandler of the commercial JIDE Code Editor (not served): a
// global registry of named editor actions, and the base of the handlers that turn key presses into them.
package com.jidesoft.editor.action;

import com.jidesoft.editor.CodeEditor;

import javax.swing.Action;
import java.awt.event.KeyEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class InputHandler {
    private static final Map<String, Action> ACTIONS = new ConcurrentHashMap<>();

    public static void addAction(String name, Action action) {
        ACTIONS.put(name, action);
    }

    public static Action getAction(String name) {
        return ACTIONS.get(name);
    }

    /** Runs the action a key event is bound to; true if one ran (the event is then consumed). */
    public abstract boolean handleKeyEvent(CodeEditor editor, KeyEvent event);
}
