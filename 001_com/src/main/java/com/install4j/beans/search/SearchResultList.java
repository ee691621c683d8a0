/*
 * Collects at most MAX_RESULTS search paths and remembers whether that limit was reached.
 */
package com.install4j.beans.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SearchResultList {
  public static int MAX_RESULTS = 100;

  private List<SearchPath> matches;
  private boolean full;

  public SearchResultList() {
    matches = new ArrayList<>();
  }

  public List<SearchPath> getMatches() {
    return matches;
  }

  public boolean isFull() {
    return full;
  }

  public void add(SearchPath path) {
    // Once the list holds MAX_RESULTS entries, further adds are dropped; the add that reaches the
    // limit, e.g. the 100th, sets full.
    if (reachedLimit()) {
      return;
    }
    matches.add(path);
    if (reachedLimit()) {
      full = true;
    }
  }

  private boolean reachedLimit() {
    return matches.size() == MAX_RESULTS;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SearchResultList that = (SearchResultList) o;
    // Lists are equal only with the same paths in the same order and the same full flag.
    return full == that.full && Objects.equals(matches, that.matches);
  }
}
