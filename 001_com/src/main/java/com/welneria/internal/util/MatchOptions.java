package com.welneria.internal.util;

/**
 * The match options of a colorization; see TextFilter. The setters return MatchOptions, so they
 * can be chained.
 */
public class MatchOptions extends TextFilter {

    @Override
    public MatchOptions setMatchMode(MatchMode matchMode) {
        super.setMatchMode(matchMode);
        return this;
    }

    @Override
    public MatchOptions setCaseSensitive(boolean caseSensitive) {
        super.setCaseSensitive(caseSensitive);
        return this;
    }

    @Override
    public MatchOptions setExclude(boolean exclude) {
        super.setExclude(exclude);
        return this;
    }
}
