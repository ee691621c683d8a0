/*
 * A named table element for one pattern string, reporting PatternColumn as its column enum.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.columns.NamedElement;

public class PatternTableModel extends NamedElement<PatternColumn> {
  public PatternTableModel(String name, PatternListPanel owner) {
    super(name, owner);
  }

  @Override
  protected Class<PatternColumn> getColumnClass() {
    return PatternColumn.class;
  }
}
