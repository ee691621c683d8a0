/*
 * Holds the match options of a text filter and stores them as three attributes of an XML element.
 * readXml reads back what writeXml writes, and equals and hashCode compare the same three fields.
 */
package com.welneria.internal.util;

import java.util.Objects;

import org.jdom2.Element;

/**
 * How a filter or search text is matched: the match mode, case sensitivity and whether matches
 * are excluded instead of kept. Setters return this filter so calls can be chained.
 */
public class TextFilter {
    /**
     * toString gives the label for display, while writeXml stores name(), so saved settings are
     * matched by constant name and not by label.
     */
    public enum MatchMode {
        CONTAINS("Contains"),
        STARTS_WITH("Starts with"),
        WILDCARD("Wildcard"),
        REGEX("Regular expression");

        /** The modes offered by a simple filter field. */
        public static final MatchMode[] BASIC_MODES = {CONTAINS, STARTS_WITH};

        private final String label;

        MatchMode(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public enum Option {
        CASE_SENSITIVE,
        EXCLUDE
    }

    /**
     * Defaults are CONTAINS, case-insensitive and keeping matches; readXml keeps these values when
     * the attributes are missing.
     */
    private MatchMode matchMode = MatchMode.CONTAINS;
    private boolean caseSensitive;
    private boolean exclude;

    public MatchMode getMatchMode() {
        return matchMode;
    }

    public TextFilter setMatchMode(MatchMode matchMode) {
        this.matchMode = matchMode;
        return this;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public TextFilter setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        return this;
    }

    public boolean isExclude() {
        return exclude;
    }

    public TextFilter setExclude(boolean exclude) {
        this.exclude = exclude;
        return this;
    }

    public void writeXml(Element element) {
        // The stored name() is read back by Enum.valueOf in XmlProperties.parse; an unknown name
        // reads back as the current mode.
        element.setAttribute("matchMode", matchMode.name());
        element.setAttribute("caseSensitive", String.valueOf(caseSensitive));
        element.setAttribute("exclude", String.valueOf(exclude));
    }

    /**
     * Missing attributes keep the current values.
     */
    public void readXml(Element element) {
        // Each fallback is the current field, so its type picks the parser. Boolean.valueOf gives
        // true only for "true" in any case, and any other text gives false.
        matchMode = XmlProperties.parse(element, "matchMode", matchMode);
        caseSensitive = XmlProperties.parse(element, "caseSensitive", caseSensitive);
        exclude = XmlProperties.parse(element, "exclude", exclude);
    }

    @Override
    public boolean equals(Object o) {
        // The getClass check keeps a TextSearchOptions from equalling a plain TextFilter with the
        // same settings, so equals stays symmetric.
        return o instanceof TextFilter other && other.getClass() == getClass() && matchMode == other.matchMode && caseSensitive == other.caseSensitive && exclude == other.exclude;
    }

    @Override
    public int hashCode() {
        return Objects.hash(matchMode, caseSensitive, exclude);
    }
}
