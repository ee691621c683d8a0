package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.snippet.CodeSnippet;

import java.io.Serializable;

/**
 * A range reported by Eclipse in the snippet's full text. The offsets in the user's source are
 * computed when the range is created, so the range can cross the class loader boundary without
 * the snippet.
 */
public abstract class SnippetRange implements Serializable {
    private final transient CodeSnippet codeSnippet;
    private int startOffset = -1;
    private int endOffset = -1;
    private boolean resolved;

    protected SnippetRange(CodeSnippet codeSnippet) {
        this.codeSnippet = codeSnippet;
    }

    protected abstract int getSourceStart();

    protected abstract int getSourceEnd();

    private void resolve() {
        if (!resolved) {
            startOffset = codeSnippet.toSourceOffset(getSourceStart(), false);
            endOffset = codeSnippet.toSourceOffset(getSourceEnd() + 1, true);
            resolved = true;
        }
    }

    public int getStartOffset() {
        resolve();
        return startOffset;
    }

    public int getEndOffset() {
        resolve();
        return endOffset;
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        resolve();
        out.defaultWriteObject();
    }
}
