/*
 * Column definitions for the version-specific VM parameter table. Each constant carries a
 * ColumnSpec with label, width, value class and sorting, and toString returns that label.
 * VERSION's description is the tooltip explaining version expression syntax. LINE is tagged with
 * VersionVmParamsTable.vmParametersContext, which the table checks to give this column the VM
 * parameter editor instead of the version editor.
 */
package com.melmedor.d.c.versions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;

public enum VersionColumn implements ColumnSpecProvider {

  VERSION(new ColumnSpec()
      .setLabel("Java Version Expression")
      .setPreferredWidth(60)
      .setValueClass(String.class)
      .setSortable(true)
      .setDescription("You can enter " + BorderUtils.toHtmlList(
          "a single major Java version like <tt>1.8</tt> or <tt>12</tt>.",
          "a range of major Java versions like <tt>11-13</tt> or <tt>1.7-17</tt>",
          "a half-open range of major Java versions like <tt>-1.8</tt> (1.8 and lower) or <tt>9-</tt> (9 and higher)",
          "a single Java version surrounded by quotes and with the optional wildcard characters " +
              "<tt>*</tt> and <tt>?</tt> like <tt>\"1.8.0_202\"</tt> or <tt>\"1.8.0_1??\"</tt>",
          "The wildcard <tt>*</tt> to match all other Java versions if none of the previous entries matches. " +
              "If present, this should always be the last entry."))),
  LINE(new ColumnSpec()
      .setLabel("VM Parameters")
      .setPreferredWidth(200)
      .setValueClass(String.class)
      .setEditorContext(VersionVmParamsTable.vmParametersContext)
      .setSortable(true));

  private final ColumnSpec columnSpec;

  VersionColumn(ColumnSpec columnSpec) {
    this.columnSpec = columnSpec;
  }

  @Override
  public ColumnSpec getColumnSpec() {
    return columnSpec;
  }

  /**
   * Printing a constant shows its column heading, e.g. LINE prints as VM Parameters.
   */
  @Override
  public String toString() {
    return columnSpec.getLabel();
  }
}
