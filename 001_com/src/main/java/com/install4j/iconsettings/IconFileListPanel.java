/*
 * A file table for the cross-platform icon images, built on the shared file list editor, with a
 * PNG chooser parented on the owning icon panel. Each name becomes an IconFileRow, and the list is
 * kept ordered by image pixel width: setFiles sorts after loading, and a row calls sortElements
 * after its path is edited. Edits go to the owning panel through modified(). The preferred height
 * is fixed to the header plus three rows.
 */
package com.install4j.iconsettings;

import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.welneria.internal.gui.columns.ConfigurableTable;
import com.welneria.internal.gui.columns.NamedElement;
import com.welneria.internal.util.ModificationListener;
import com.install4j.ui.MainFrame;
import com.install4j.editor.files.AbstractFileListEditor;
import com.jidesoft.grid.Row;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

public class IconFileListPanel extends AbstractFileListEditor {
  private static final int VISIBLE_ROWS = 3;

  private ModificationListener owner;
  /**
   * Kept here because rows call getProject to resolve their image paths.
   */
  private MainFrame project2;

  public IconFileListPanel(MainFrame project, AbstractIconPanel owner) {
    super(project, new PngFileChooser(owner, project));
    project2 = project;
    this.owner = owner;
  }

  protected IconFileRow createItem(String name) {
    return new IconFileRow(name, this);
  }

  @Override
  protected boolean allowsMultiple() {
    return false;
  }

  public ColumnSpecProvider[] getColumnSpecsProviders() {
    return IconFileColumn.values();
  }

  @NotNull
  protected IconFileColumn getPrimaryColumn() {
    return IconFileColumn.FILE;
  }

  public MainFrame getProject() {
    return project2;
  }

  public void modified() {
    owner.modified();
  }

  protected boolean isReorderSupported() {
    return false;
  }

  /**
   * The width comes from the header; the height is header plus three rows plus the scroll pane
   * border insets. For example, a 20 pixel header, 18 pixel rows and 1 pixel insets give 20 + 54 +
   * 2 = 76.
   */
  public Dimension getPreferredSize() {
    ConfigurableTable table = getTable();
    Dimension dimension = table.getTableHeader().getPreferredSize();
    dimension.height += table.getRowHeight() * VISIBLE_ROWS;
    JScrollPane sp = getScrollPane();
    Insets insets = sp.getBorder().getBorderInsets(sp);
    dimension.height += insets.top + insets.bottom;
    return dimension;
  }

  public String getItemName(boolean plural) {
    return plural ? "image files" : "image file";
  }

  @Override
  public void setFiles(File[] files) {
    super.setFiles(files);
    sortElements();
  }

  /**
   * Sorts with IconFileRow.compareTo, which orders by pixel width. Returns false without touching
   * the table when the order is unchanged. Otherwise it replaces the elements, then restores the
   * previously selected Row object and scrolls it into view.
   */
  public boolean sortElements() {
    List elements = getElements();
    Collections.sort(elements);
    if (elements.equals(getElements())) return false;
    ConfigurableTable table = getTable();
    Row selectedRow = getTableModel().getRowAt(table.getSelectedRow());
    setElements(elements);
    if (selectedRow != null) {
      table.setSelectedRow(selectedRow);
      table.scrollRowToVisible(table.getSelectedRow());
    }
    return true;
  }

  @Override
  @NotNull
  protected ColumnSpecProvider getColumnSpecProvider() {
    return getPrimaryColumn();
  }

  @Override
  protected NamedElement createElement(String name) {
    return createItem(name);
  }
}
