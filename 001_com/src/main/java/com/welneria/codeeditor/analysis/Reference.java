/*
 * Carries one completion proposal as fields fixed by the constructor; the getters return the
 * stored arrays themselves, so changing an array a getter returned changes the proposal too. The
 * kind is compared against TEMPLATE to tell code templates apart from the other proposals.
 */
package com.welneria.codeeditor.analysis;

import java.io.Serializable;

/**
 * A completion proposal: its kind (the Eclipse completion kinds, 100 for a code template), the
 * text it shows, the completion it inserts, its name, qualifier and detail, and the source offset
 * where the replaced text starts.
 */
public class Reference implements Serializable {
    /**
     * The kind that marks a code template; the suggestion popup keeps only proposals of this kind.
     */
    public static final int TEMPLATE = 100;

    private final int kind;
    private final char[] text;
    private final char[] completion;
    private final char[] name;
    private final char[] qualifier;
    private final char[] detail;
    private final char[][] parameterNames;
    private final int offset;
    private final int endOffset;
    private final int relevance;

    public Reference(int kind, char[] text, char[] completion, char[] name, char[] qualifier, char[] detail, char[][] parameterNames, int offset, int endOffset, int relevance) {
        this.kind = kind;
        this.text = text;
        this.completion = completion;
        this.name = name;
        this.qualifier = qualifier;
        this.detail = detail;
        this.parameterNames = parameterNames;
        this.offset = offset;
        this.endOffset = endOffset;
        this.relevance = relevance;
    }

    public int getKind() {
        return kind;
    }

    public char[] getText() {
        return text;
    }

    public char[] getCompletion() {
        return completion;
    }

    public char[] getName() {
        return name;
    }

    public char[] getQualifier() {
        return qualifier;
    }

    public char[] getDetail() {
        return detail;
    }

    public char[][] getParameterNames() {
        return parameterNames;
    }

    public int getOffset() {
        return offset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getRelevance() {
        return relevance;
    }

    @Override
    public String toString() {
        // Uses the char[] overload of String.valueOf, so the result is the name's characters
        // rather than the array's identity.
        return String.valueOf(name);
    }
}
