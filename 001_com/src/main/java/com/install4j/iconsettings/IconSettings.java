/*
 * A value holder for one set of icon settings: whether customization is on, the image files, and
 * the Windows and macOS icon paths, where an empty string means generate from the images. The
 * defaults are off, no files and empty paths. equals compares all four fields, and compares the
 * file arrays element by element with Arrays.equals.
 */
package com.install4j.iconsettings;

import java.io.File;
import java.util.Arrays;

public class IconSettings {
  private boolean customized;
  private File[] imageFiles = new File[0];
  private String windowsIconPath = "";
  private String macIconPath = "";

  public boolean isCustomized() {
    return customized;
  }

  public void setCustomized(boolean customized) {
    this.customized = customized;
  }

  public File[] getImageFiles() {
    return imageFiles;
  }

  public void setImageFiles(File[] imageFiles) {
    this.imageFiles = imageFiles;
  }

  public String getWindowsIconPath() {
    return windowsIconPath;
  }

  public void setWindowsIconPath(String windowsIconPath) {
    this.windowsIconPath = windowsIconPath;
  }

  public String getMacIconPath() {
    return macIconPath;
  }

  public void setMacIconPath(String macIconPath) {
    this.macIconPath = macIconPath;
  }

  public String toString() {
    return customized ? "[customized icon]" : "[default icon]";
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    IconSettings that = (IconSettings)o;

    if (customized != that.customized) return false;
    if (!macIconPath.equals(that.macIconPath)) return false;
    if (!windowsIconPath.equals(that.windowsIconPath)) return false;
    if (!Arrays.equals(imageFiles, that.imageFiles)) return false;

    return true;
  }

}
