/*
 * Declares the single sortable "Pattern" text column used by the pattern list table.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;

public enum PatternColumn implements ColumnSpecProvider {
  /**
   * The only constant. The column has no preferred width set, unlike the key entry columns.
   */
  PATTERN(new ColumnSpec().setLabel("Pattern").setValueClass(String.class).setSortable(true));

  private final ColumnSpec columnSpec;

  PatternColumn(ColumnSpec columnSpec) {
    this.columnSpec = columnSpec;
  }

  @Override
  public ColumnSpec getColumnSpec() {
    return columnSpec;
  }
}
