/*
 * Unix directory step for the GUI installer, adding nothing to UnixDirectoryStep.
 */
package com.install4j.unix.packages;

import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.UnixDirectoryStep;

public class UnixSettingsPanel extends UnixDirectoryStep {

  public UnixSettingsPanel(MediaFileWizard parent) {
    super(parent);
  }
}
