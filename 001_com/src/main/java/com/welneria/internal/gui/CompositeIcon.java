/*
 * Treats a row of icons as one icon placed left to right. setIcons caches the summed width and the
 * tallest height, and paintIcon moves x along by each icon's width. getReplaceableIcons exposes
 * one slot per array index, and each slot's setter writes straight into that same array.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.util.stream.IntStream;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class CompositeIcon implements ReplaceableIconContainer, Icon {
  private Icon[] icons;
  private int width;
  private int height;

  public CompositeIcon() {
  }

  public CompositeIcon(Icon[] icons) {
    setIcons(icons);
  }

  /**
   * Width is the sum and height the maximum, so 16x16 and 8x24 icons give 24x24; an empty array
   * gives 0x0.
   */
  public void setIcons(Icon[] icons) {
    this.icons = icons;
    width = 0;
    height = 0;
    for (Icon icon : icons) {
      width += icon.getIconWidth();
      height = Math.max(height, icon.getIconHeight());
    }
  }

  public Icon[] getIcons() {
    return icons;
  }

  @Override
  public int getIconHeight() {
    return height;
  }

  @Override
  public int getIconWidth() {
    return width;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // icons are painted side by side from left to right
    int currentX = x;
    for (Icon icon : icons) {
      icon.paintIcon(c, g, currentX, y);
      currentX = currentX + icon.getIconWidth();
    }
  }

  @Override
  public Iterable<? extends ReplaceableIcon> getReplaceableIcons() {
    return IntStream.range(0, icons.length)
      .mapToObj((i) -> new IconSlot(i)).toList();
  }

  @Override
  @Nullable
  public ReplaceableIconContainer cloneIconContainer() {
    return new CompositeIcon(icons);
  }

  /**
   * Reads and writes by position in whatever array the icons field holds at call time, so a slot
   * keeps its index even after setIcons installs another array.
   */
  private class IconSlot implements ReplaceableIconContainer.ReplaceableIcon {
    private int index;

    public IconSlot(int index) {
      this.index = index;
    }

    @Override
    public Icon getIcon() {
      return icons[index];
    }

    @Override
    public void setIcon(Icon icon) {
      icons[index] = icon;
    }
  }
}
