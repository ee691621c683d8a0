package com.welneria.codeeditor.analysis.eclipse;

import java.io.Serializable;

/**
 * One replacement in the snippet's full text. Start and end are full-text offsets; the source
 * offsets are the same positions in the user's source, or -1 outside of it.
 */
public abstract class SourceEdit implements Serializable {
    private final int startOffset;
    private final int endOffset;
    private final int sourceStart;
    private final int sourceEnd;

    protected SourceEdit(int startOffset, int endOffset, int sourceStart, int sourceEnd) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.sourceStart = sourceStart;
        this.sourceEnd = sourceEnd;
    }

    public abstract String getReplacementText();

    public int getStartOffset() {
        return startOffset;
    }

    public int getFullSourceLength() {
        return endOffset - startOffset;
    }

    public int getSourceStart() {
        return sourceStart;
    }

    public int getSourceEnd() {
        return sourceEnd;
    }
}
