// Stands in for com.jidesoft.editor.SyntaxDocument of the commercial JIDE Code Editor (not served): the
// plain text document of a CodeEditor, with its TokenMarker and undo manager.
package com.jidesoft.editor;

import com.jidesoft.editor.tokenmarker.TokenMarker;

import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

public class SyntaxDocument extends PlainDocument {
    private TokenMarker tokenMarker;
    private UndoManager undoManager;

    public SyntaxDocument() {
        putProperty(tabSizeAttribute, 4);
    }

    public TokenMarker getTokenMarker() {
        return tokenMarker;
    }

    public void setTokenMarker(TokenMarker tokenMarker) {
        this.tokenMarker = tokenMarker;
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /** Records the document's edits in the manager (and no longer in the previous one). */
    public void setUndoManager(UndoManager undoManager) {
        if (this.undoManager != null) {
            removeUndoableEditListener(this.undoManager);
        }
        this.undoManager = undoManager;
        if (undoManager != null) {
            addUndoableEditListener(undoManager);
        }
    }
}
