package com.install4j.config;

import com.melmedor.config.TransformableConfig;
import com.install4j.ui.MainFrame;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;

/**
 * Base for configuration sections that write their own report section and notify listeners of
 * changes.
 */
public abstract class ReportableConfig extends ComponentConfig {
  public ReportableConfig(TransformableConfig parent, String name) {
    super(parent, name);
  }

  public void reset() {
  }

  public abstract void addListener(PropertyChangeListener reportListener);

  public abstract void removeListener(PropertyChangeListener reportListener);

  /**
   * Rebases stored paths when the project home changes.
   */
  public abstract void makeAllPathsRelative(File oldProjectHome, File newProjectHome);

  public abstract void writeReport(PrintWriter printWriter, MainFrame mainFrame);

  /**
   * The name the item lists show (launchers, media files), for lists that show items by their text.
   */
  @Override
  public String toString() {
    return getName();
  }
}
