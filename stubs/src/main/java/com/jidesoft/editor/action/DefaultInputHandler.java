// Stands in for com.jidesoft.editor.action.DefaultInputHandler of the commercial JIDE Code Editor (not
// served): finds the command a key stroke is bound to in the active schema of a ShortcutSchemaManager and
// runs the action registered under that name with InputHandler.addAction. The editor's built-in commands
// are registered under their names here; caret and deletion commands run the painter's text actions.
package com.jidesoft.editor.action;

import com.jidesoft.editor.CodeEditor;
import com.jidesoft.shortcut.KeyboardShortcut;
import com.jidesoft.shortcut.Shortcut;
import com.jidesoft.shortcut.ShortcutSchema;
import com.jidesoft.shortcut.ShortcutSchemaManager;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

public class DefaultInputHandler extends InputHandler {
    public static final String COPY = "Clipboard Copy";
    public static final String CUT = "Clipboard Cut";
    public static final String PASTE = "Clipboard Paste";
    public static final String UNDO = "Undo";
    public static final String REDO = "Redo";
    public static final String SELECT_ALL = "Select All";
    public static final String DELETE_LINE = "Delete Current Line";
    public static final String REPEAT = "Repeat";

    static {
        addAction(COPY, action(e -> editor(e).clipboardCopy()));
        addAction(CUT, action(e -> editor(e).clipboardCut()));
        addAction(PASTE, action(e -> editor(e).clipboardPaste()));
        addAction(UNDO, action(e -> editor(e).undo()));
        addAction(REDO, action(e -> editor(e).redo()));
        addAction(SELECT_ALL, action(e -> editor(e).selectAll()));
        addAction(DELETE_LINE, action(e -> editor(e).deleteLine()));
        addAction("Backspace", text(DefaultEditorKit.deletePrevCharAction));
        addAction("Delete to Word Start", text(DefaultEditorKit.deletePrevWordAction));
        addAction("Delete", text(DefaultEditorKit.deleteNextCharAction));
        addAction("Delete to Word End", text(DefaultEditorKit.deleteNextWordAction));
        addAction("Insert Line Break", text(DefaultEditorKit.insertBreakAction));
        addAction("Split Line", action(e -> editor(e).splitLine()));
        addAction("Start New Line", action(e -> {
            text(DefaultEditorKit.endLineAction).actionPerformed(e);
            text(DefaultEditorKit.insertBreakAction).actionPerformed(e);
        }));
        addAction("Indent Selection", action(e -> editor(e).indentSelection()));
        addAction("Unindent Selection", action(e -> editor(e).unindentSelection()));
        addAction("Join Lines", action(e -> editor(e).joinLines()));
        addAction("Toggle Insert/Overwrite", action(e -> editor(e).setOverwriteEnabled(!editor(e).isOverwriteEnabled())));
        addAction("Toggle Rectangular Selection", action(e -> editor(e).setSelectionRectangular(!editor(e).isSelectionRectangular())));
        addAction("Move Caret to Line Start", text(DefaultEditorKit.beginLineAction));
        addAction("Move Caret to Line End", text(DefaultEditorKit.endLineAction));
        addAction("Select to Line Start", text(DefaultEditorKit.selectionBeginLineAction));
        addAction("Select to Line End", text(DefaultEditorKit.selectionEndLineAction));
        addAction("Move Caret to Document Start", text(DefaultEditorKit.beginAction));
        addAction("Move Caret to Document End", text(DefaultEditorKit.endAction));
        addAction("Select to Document Start", text(DefaultEditorKit.selectionBeginAction));
        addAction("Select to Document End", text(DefaultEditorKit.selectionEndAction));
        addAction("Page Up", text(DefaultEditorKit.pageUpAction));
        addAction("Page Down", text(DefaultEditorKit.pageDownAction));
        addAction("Select to Previous Page", text("selection-page-up"));
        addAction("Select to Next Page", text("selection-page-down"));
        addAction("Move Caret to Previous Char", text(DefaultEditorKit.backwardAction));
        addAction("Select Previous Char", text(DefaultEditorKit.selectionBackwardAction));
        addAction("Move Caret to Previous Word", text(DefaultEditorKit.previousWordAction));
        addAction("Select Previous Word", text(DefaultEditorKit.selectionPreviousWordAction));
        addAction("Move Caret to Next Char", text(DefaultEditorKit.forwardAction));
        addAction("Select Next Char", text(DefaultEditorKit.selectionForwardAction));
        addAction("Move Caret to Next Word", text(DefaultEditorKit.nextWordAction));
        addAction("Select Next Word", text(DefaultEditorKit.selectionNextWordAction));
        addAction("Move Caret to Previous Line", text(DefaultEditorKit.upAction));
        addAction("Select Previous Line", text(DefaultEditorKit.selectionUpAction));
        addAction("Move Caret to Next Line", text(DefaultEditorKit.downAction));
        addAction("Select Next Line", text(DefaultEditorKit.selectionDownAction));
        addAction("Goto Line", action(e -> editor(e).promptGotoLine()));
        addAction("Duplication Selection", action(e -> editor(e).duplicateSelection()));
        addAction("Line Comments", action(e -> editor(e).toggleLineComments()));
        addAction("Block Comments", action(e -> editor(e).toggleBlockComment()));
        addAction("Clipboard Paste with Dialog", action(e -> editor(e).pasteWithDialog()));
        addAction("Find", action(e -> editor(e).find()));
        addAction("Find Next Occurrence", action(e -> editor(e).findNext()));
        addAction("Find Previous Occurrence", action(e -> editor(e).findPrevious()));
        addAction("Replace", action(e -> editor(e).replace()));
        addAction("Quick Search", action(e -> editor(e).quickSearch(editor(e).getSelectedText())));
        addAction(REPEAT, action(e -> {
            if (editor(e).getInputHandler() instanceof DefaultInputHandler handler) {
                handler.repeatCount = 0;
            }
        }));
        addAction("Toggle Case", action(e -> editor(e).toggleCase()));
        addAction("Escape", action(e -> editor(e).getSelectionModel().clearSelection()));
    }

    /** Runs the painter's text action of that name (see DefaultEditorKit). */
    private static Action text(String name) {
        return action(e -> {
            CodeEditor editor = editor(e);
            Action a = editor.getPainter().getActionMap().get(name);
            if (a != null) {
                a.actionPerformed(new ActionEvent(editor.getPainter(), ActionEvent.ACTION_PERFORMED, name));
                editor.scrollToCaret();
            }
        });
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
    /** After Repeat: the count typed so far (digits), applied to the next command; -1 when off. */
    private int repeatCount = -1;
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
        if (repeatCount >= 0 && event.getID() == KeyEvent.KEY_TYPED && Character.isDigit(event.getKeyChar())) {
            repeatCount = repeatCount * 10 + Character.digit(event.getKeyChar(), 10);
            event.consume();
            return true;
        }
        if (event.getID() != KeyEvent.KEY_PRESSED) {
            return false;
        }
        String command = getCommand(KeyStroke.getKeyStrokeForEvent(event));
        ActionListener action = command == null ? null : getAction(command);
        if (action == null) {
            return false;
        }
        int times = repeatCount > 0 && !REPEAT.equals(command) ? repeatCount : 1;
        if (!REPEAT.equals(command)) {
            repeatCount = -1;
        }
        for (int i = 0; i < times; i++) {
            action.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, command, event.getWhen(), event.getModifiersEx()));
        }
        event.consume();
        return true;
    }
}
