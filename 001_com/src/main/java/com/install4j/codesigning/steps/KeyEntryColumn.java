/*
 * Defines the two table columns, label and ID, that a key entry row exposes, each carrying its own
 * ColumnSpec with a header, width and value class.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;

public enum KeyEntryColumn implements ColumnSpecProvider {
  LABEL(new ColumnSpec().setLabel("Label").setPreferredWidth(200).setValueClass(String.class)),
  ID(new ColumnSpec().setLabel("ID").setPreferredWidth(200).setValueClass(String.class));


  private final ColumnSpec columnSpec;

  KeyEntryColumn(ColumnSpec columnSpec) {
    this.columnSpec = columnSpec;
  }

  @Override
  public ColumnSpec getColumnSpec() {
    return columnSpec;
  }

  @Override
  public String toString() {
    // Uses the header text as the display name, so ID prints as "ID".
    return columnSpec.getLabel();
  }
}
