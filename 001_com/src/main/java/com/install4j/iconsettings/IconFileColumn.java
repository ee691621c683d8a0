/*
 * Column definitions for the icon image table: FILE holds the sortable image path, edited in the
 * multiple-file editor context, and SIZE shows width-by-height text in a column at most 100 pixels
 * wide. IconFileRow refreshes SIZE by its ordinal, so the order of the constants matters.
 */
package com.install4j.iconsettings;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.install4j.editor.files.AbstractFileListEditor;

public enum IconFileColumn implements ColumnSpecProvider {
  FILE(new ColumnSpec().setLabel("Cross-Platform Image File")
      .setValueClass(String.class)
      .setEditorContext(AbstractFileListEditor.multipleFilesContext)
      .setSortable(true)),

  SIZE(new ColumnSpec()
      .setLabel("Size")
      .setValueClass(String.class)
      .setPreferredAndMaxWidth(100)),
  ;

  private final ColumnSpec columnSpec;

  IconFileColumn(ColumnSpec columnSpec) {
    this.columnSpec = columnSpec;
  }

  @Override
  public ColumnSpec getColumnSpec() {
    return columnSpec;
  }
}
