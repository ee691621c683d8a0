/*
 * Icon that also reports a title, its source URL and the underlying image.
 */
package com.welneria.internal.gui;

import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;

public interface ResourceIcon extends Icon {
  public interface ImageUrlResolver {
    URL getImageUrl(String path);
  }
  String getTitle();
  URL getUrl();
  Image getImage();
}
