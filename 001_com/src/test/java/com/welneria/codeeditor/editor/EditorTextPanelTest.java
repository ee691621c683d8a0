/*
 * Checks on the event thread that a new editor panel starts with undo disabled. Inserting text
 * through setSelectedText must then enable undo and copy while redo stays disabled.
 */
package com.welneria.codeeditor.editor;

import com.install4j.propertyeditor.CodeEditorSupport;
import org.junit.jupiter.api.Test;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

class EditorTextPanelTest {

    @Test
    void anEditEnablesUndo() throws Exception {
        // invokeAndWait rethrows an assertion failure from the runnable wrapped in an
        // InvocationTargetException, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            EditorTextPanel panel = new EditorTextPanel(CodeEditorSupport.getInstance(), null);
            EditorActions actions = panel.getEditorActions();
            assertFalse(actions.getUndoAction().isEnabled());
            panel.setSelectedText("abc");
            assertTrue(actions.getUndoAction().isEnabled());
            assertFalse(actions.getRedoAction().isEnabled());
            assertTrue(actions.getCopyAction().isEnabled());
        });
    }
}
