/*
 * Defines the Linux Deb media type: its options page is a DebPackageOptionsPanel, its config is a
 * fresh DebianArchiveFile, and its list icon is the Debian one.
 */
package com.install4j.unix.packages;

import com.welneria.internal.gui.Icon2;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.DebianArchiveFile;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;
import com.install4j.ui.mediafile.MediaFileWizard;

public class DebPackageType extends NativePackageType {

  private static final String typeName = "Linux Deb";

  public DebPackageType() {
    super(typeName);
  }

  @Override
  protected MediaFileEditor createPackageOptionsPanel(MediaFileWizard wizard) {
    return new DebPackageOptionsPanel(wizard);
  }

  /**
   * Each call replaces the current config with a new DebianArchiveFile built from the given
   * project config.
   */
  @Override
  public void setup(ProjectConfig config) {
    setConfig(new DebianArchiveFile(config));
  }

  @Override
  public Icon2 getIcon() {
    return MediaFileListCellRenderer.PLATFORM_DEBIAN_ICON;
  }
}
