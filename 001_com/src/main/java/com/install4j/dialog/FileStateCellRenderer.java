/*
 * Renders a path cell with the same colour coding as the file edit field, and takes its border
 * from a context-sensitive renderer.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.Icons;
import com.melmedor.config.ConfigProvider;
import com.jidesoft.grid.ContextSensitiveCellRenderer;

import javax.swing.JTable;

public class FileStateCellRenderer extends Icons {

  private ConfigProvider config;
  private ContextSensitiveCellRenderer renderer = new ContextSensitiveCellRenderer();

  public FileStateCellRenderer(ConfigProvider configProvider) {
    this.config = configProvider;
  }

  protected void customizeRenderer(JTable table, Object state, boolean selected, boolean focused, int row, int column) {
    super.customizeRenderer(table, state, selected, focused, row, column);
    // Renders an empty string only to read the border that renderer uses for this cell's state.
    this.renderer.getTableCellRendererComponent(table, "", selected, focused, row, column);
    this.setBorder(this.renderer.getBorder());
    String path = state.toString().trim();
    FileEditorHelper.EditState editState = FileEditorHelper.resolveState(path, this.config);
    // Selected cells keep the selection foreground.
    if (!selected) {
      this.setForeground(editState.getColor());
    }
  }
}
