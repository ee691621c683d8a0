package com.welneria.internal.util;

/**
 * The match options of a colorization; see TextFilter.
 */
public class MatchOptions extends TextFilter {
}
