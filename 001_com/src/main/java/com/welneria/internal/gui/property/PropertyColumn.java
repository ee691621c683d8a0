/*
 * The two columns of the property table, each set up with a ColumnSpec. NAME is 150 wide; VALUE is
 * 300 wide and sortable. PropertyTablePanel uses the ordinals as table column indices, so the
 * order of the constants matters.
 */
package com.welneria.internal.gui.property;

import com.welneria.internal.gui.MessageBundle;
import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;

public enum PropertyColumn implements ColumnSpecProvider {
  NAME(new ColumnSpec()
      .setLabel(MessageBundle.getMessage("name.column"))
      .setValueClass(String.class)
      .setPreferredWidth(150)),
  VALUE(new ColumnSpec()
      .setLabel(MessageBundle.getMessage("value.column"))
      .setValueClass(String.class)
      .setPreferredWidth(300)
      .setSortable(true));

  private final ColumnSpec columnSpec;

  PropertyColumn(ColumnSpec columnSpec) {
    this.columnSpec = columnSpec;
  }

  @Override
  public ColumnSpec getColumnSpec() {
    return columnSpec;
  }
}
