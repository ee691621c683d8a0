/*
 * Defines the Linux RPM media type: its options page is an RpmPackageOptionsPanel, its config is a
 * fresh RpmArchiveFile, and its list icon is the RPM one.
 */
package com.install4j.unix.packages;

import com.welneria.internal.gui.Icon2;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.RpmArchiveFile;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileListCellRenderer;
import com.install4j.ui.mediafile.MediaFileWizard;

public class RpmPackageType extends NativePackageType {

  private static final String typeName = "Linux RPM";

  public RpmPackageType() {
    super(typeName);
  }

  @Override
  protected MediaFileEditor createPackageOptionsPanel(MediaFileWizard wizard) {
    return new RpmPackageOptionsPanel(wizard);
  }

  /**
   * Each call replaces the current config with a new RpmArchiveFile built from the given project
   * config.
   */
  @Override
  public void setup(ProjectConfig config) {
    setConfig(new RpmArchiveFile(config));
  }

  @Override
  public Icon2 getIcon() {
    return MediaFileListCellRenderer.PLATFORM_RPM_ICON;
  }
}
