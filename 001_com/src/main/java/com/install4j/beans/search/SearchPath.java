/*
 * Holds one matching tree path; equality compares the paths, which lets whole result lists be
 * compared.
 */
package com.install4j.beans.search;

import com.install4j.gui.configtree.TreeItem;

import java.util.List;
import java.util.Objects;

public class SearchPath {
  private List<TreeItem> path;

  public SearchPath(List<TreeItem> path) {
    this.path = path;
  }

  public List<TreeItem> getPath() {
    return path;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SearchPath that = (SearchPath) o;
    return Objects.equals(path, that.path);
  }
}
