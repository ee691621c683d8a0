/*
 * Shows a clipWidth by clipHeight window of another icon by painting the wrapped icon shifted left
 * and up by the offsets under a temporary clip, then restoring the previous clip.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.Icon;

public class ClippedIcon implements Icon {
  private final Icon icon;
  private final int offsetX;
  private final int offsetY;
  private final int clipWidth;
  private final int clipHeight;

  public ClippedIcon(Icon icon, int offsetX, int offsetY, int width, int height) {
    this.icon = icon;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.clipWidth = width;
    this.clipHeight = height;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    Shape prevClip = g.getClip();
    g.setClip(x, y, clipWidth, clipHeight);
    // Example: with offsetX 16, painting at x 100 draws the wrapped icon from x 84, so its part
    // starting at column 16 lands at x 100.
    icon.paintIcon(c, g, x - offsetX, y - offsetY);
    g.setClip(prevClip);
  }

  @Override
  public int getIconWidth() {
    return clipWidth;
  }

  @Override
  public int getIconHeight() {
    return clipHeight;
  }
}
