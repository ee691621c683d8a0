/*
 * Declares the text, caret, selection, undo and clipboard operations that editor dialogs and
 * actions call, so they can drive any editor through this one interface.
 */
package com.welneria.codeeditor.editor;

import com.welneria.codeeditor.actions.ConfigSource;

import com.jidesoft.shortcut.ShortcutSchemaManager;

import javax.swing.JComponent;

/**
 * A text editor that the editor dialogs and their actions work on.
 */
public interface EditorComponent {

    boolean hasSelection();

    int getSelectionEnd();

    int getCaretPosition();

    void setCaretPosition(int position);

    String getSelectedText();

    void setSelectedText(String text);

    String getText();

    void setText(String text);

    ShortcutSchemaManager getShortcutSchemaManager();

    void undo();

    void redo();

    void clipboardCopy();

    void clipboardCut();

    void clipboardPaste();

    void stopEditing();

    /**
     * EditorUndoManager calls this after each undo or redo.
     */
    void updateUndoState();

    /**
     * EditorUndoManager calls this after every undoable edit it records.
     */
    void onEdit();

    void focusEditor();

    ConfigSource getConfigSource();

    void showHelp();

    JComponent getEditorComponent();

    EditorActions getEditorActions();
}
