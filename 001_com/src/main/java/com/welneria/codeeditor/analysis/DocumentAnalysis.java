package com.welneria.codeeditor.analysis;

import java.io.Serializable;

/**
 * What the hover at an offset shows: the problem or the element there, as HTML, and the source
 * range it is about.
 */
public class DocumentAnalysis implements Serializable {
    private final String html;
    private final int startOffset;
    private final int endOffset;

    public DocumentAnalysis(String html, int startOffset, int endOffset) {
        this.html = html;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public String getHtml() {
        return html;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }
}
