package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.snippet.CodeSnippet;

/**
 * Replaces the full-text range from start to end with the given text.
 */
public class TextReplacement extends SourceEdit {
    private final String text;

    public TextReplacement(int startOffset, int endOffset, String text, CodeSnippet snippet) {
        super(startOffset, endOffset, snippet.toSourceOffset(startOffset, false), snippet.toSourceOffset(endOffset, false));
        this.text = text == null ? "" : text;
    }

    @Override
    public String getReplacementText() {
        return text;
    }
}
