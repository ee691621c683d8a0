/*
 * A table row for one icon image: the path is held as the NamedElement name, and the decoded size
 * is cached as "WxH" text together with the pixel width. The path is resolved through a path
 * resolver, taken from the owning file list's project or else from the RootedConfig given, and
 * then read with ImageIO; any exception sets the size text to "unknown". Rows compare by pixel
 * width, which IconFileListPanel.sortElements relies on. Editing FILE re-reads the image, then
 * re-sorts the list or refreshes just the SIZE cell.
 */
package com.install4j.iconsettings;

import com.welneria.internal.gui.columns.NamedElement;
import com.melmedor.config.ExeProjectContext;
import com.melmedor.config.RootedConfig;
import com.melmedor.launcher.PathUtils;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;

public class IconFileRow extends NamedElement implements Comparable {
  private RootedConfig project;
  private String dimensionText = "";
  private int pixelWidth = 0;

  public IconFileRow(String name, IconFileListPanel fileListPanel) {
    this(name, fileListPanel, null);
  }

  public IconFileRow(String name, IconFileListPanel fileListPanel, RootedConfig project) {
    super(name, fileListPanel);
    this.project = project;
    updateDimensions();
  }

  /**
   * A negative result puts this row first; for example, 16 minus 32 gives -16, so smaller images
   * sort ahead of larger ones.
   */
  public int compareWidth(@NotNull IconFileRow iconFileRow) {
    return pixelWidth - iconFileRow.pixelWidth;
  }

  protected Object valueForColumn(IconFileColumn column) {
    if (column==IconFileColumn.SIZE) {
      return dimensionText;
    }
    return super.getValueAt(column);
  }

  protected void setValueForColumn(Object value, IconFileColumn column) {
    super.setValueAt(value, column);
    if (column == IconFileColumn.FILE) {
      updateDimensions();
      IconFileListPanel panel = getFileList();
      // When sorting leaves the order unchanged, no elements are replaced, so the new SIZE text
      // must be fired for this row's cell explicitly.
      if (!panel.sortElements()) {
        panel.getTableModel().fireTableCellUpdated(panel.getTableModel().getRowIndex(this), IconFileColumn.SIZE.ordinal());
      }
    }
  }

  private void updateDimensions() {
    try {
      String resolvedPath = resolveProject().resolve(getName());
      // A blank resolved path clears the size text instead of trying to read a file.
      if (resolvedPath.trim().isEmpty()) {
        dimensionText = "";
      } else {
        // ImageIO.read returns null when no reader accepts the file, so getWidth then throws and
        // the catch below sets "unknown".
        BufferedImage bufferedImage = ImageIO.read(PathUtils.resolveFile(resolvedPath, project != null ? project : getFileList().getProject().getConfig()));
        StringBuilder result = new StringBuilder();
        this.pixelWidth = bufferedImage.getWidth();
        result.append(bufferedImage.getWidth()).append("x").append(bufferedImage.getHeight());
        dimensionText = result.toString();
      }
    } catch (Exception e) {
      dimensionText = "unknown";
    }
  }

  private ExeProjectContext resolveProject() {
    IconFileListPanel owner = getFileList();
    // Prefers the owning list's project; without an owner it falls back to the RootedConfig given
    // to the constructor.
    return owner != null ? owner.getProject().getConfig().getPathResolver() : this.project.getRoot().getPathResolver();
  }

  private IconFileListPanel getFileList() {
    return (IconFileListPanel)getOwner();
  }

  protected Class<IconFileColumn> getColumnClass() {
    return IconFileColumn.class;
  }

  protected void setValueAt(Object value, Enum column) {
    setValueForColumn(value, (IconFileColumn)column);
  }

  protected Object getValueAt(Enum column) {
    return valueForColumn((IconFileColumn)column);
  }

  public int compareTo(@NotNull Object o) {
    return compareWidth((IconFileRow)o);
  }
}
