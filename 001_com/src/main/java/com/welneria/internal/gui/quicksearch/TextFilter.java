/*
 * A predicate deciding whether a given text is accepted.
 */
package com.welneria.internal.gui.quicksearch;

public interface TextFilter {
  boolean accepts(String text);
}
