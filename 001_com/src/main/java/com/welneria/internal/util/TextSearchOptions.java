package com.welneria.internal.util;

/**
 * The match options of a search; see TextFilter.
 */
public class TextSearchOptions extends TextFilter {
}
