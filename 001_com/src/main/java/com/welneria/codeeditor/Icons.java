/*
 * Loads the editor's SVG icons from the com/welneria/codeeditor/svg/ folder through one
 * SvgIconLoader, created once when the class initializes. Each method forwards the icon name, and
 * an optional size, to that loader.
 */
package com.welneria.codeeditor;

import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.SvgIconLoader;

public class Icons
{
  private static SvgIconLoader svgLoader;

  static
  {
    svgLoader = new SvgIconLoader("com/welneria/codeeditor/svg/");
  }

  public static Icon2 getIcon(String name, int size) {
    return svgLoader.getIcon(name, size);
  }

  public static Icon2 getIcon(String name) {
    return svgLoader.getIcon(name);
  }

  public static SvgIcon getImageDescriptor(String name) {
    return svgLoader.getSvgIcon(name);
  }
}
