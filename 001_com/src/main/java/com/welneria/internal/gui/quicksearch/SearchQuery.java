package com.welneria.internal.gui.quicksearch;

import java.util.Objects;

/**
 * The text typed for a quick search and how it matches: case-sensitive or not, and with camel
 * humps ("gAE" finds "getAllEntries") or not.
 */
public final class SearchQuery {
    private final String text;
    private final boolean caseSensitive;
    private final boolean camelHump;

    public SearchQuery(String text, boolean caseSensitive, boolean camelHump) {
        this.text = text;
        this.caseSensitive = caseSensitive;
        this.camelHump = camelHump;
    }

    public String getText() {
        return text;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isCamelHump() {
        return camelHump;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchQuery q && q.caseSensitive == caseSensitive && q.camelHump == camelHump && q.text.equals(text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, caseSensitive, camelHump);
    }
}
