/*
 * Dialog for choosing and editing one search-sequence entry type. It lists every SearchEntryType
 * value, each on its own layout line, and hides INSTALLATIONS when the build has installations
 * disabled. It keeps the directory chooser factory that type panels such as DirectoryEntryEditor
 * fetch through getChooserFactory. initialize runs from setChooserFactory, after the superclass
 * constructor, so the factory is in place before the dialog's contents are built.
 */
package com.melmedor.d.c.searchsequence;

import com.melmedor.ExeApp;
import com.melmedor.config.ConfigProvider;
import com.melmedor.ui.config.DirectoryChooserFactory;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.melmedor.ui.variables.editor.EntryAction;
import com.melmedor.ui.variables.editor.EntryTypeDialog;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SearchEntryDialog extends EntryTypeDialog {

  private static final int FRAME_WIDTH = 500;

  private DirectoryChooserFactory chooserFactory;

  public SearchEntryDialog(JComponent parent, VariableButtonFactory context, ConfigProvider project, DirectoryChooserFactory chooserFactory) {
    super(SwingUtilities.getWindowAncestor(parent), context, project);
    // setEntry assigns the factory before calling initialize, so anything built during
    // initialization can reach it through getChooserFactory.
    setChooserFactory(chooserFactory);
  }

  @Override
  protected List<? extends EntryAction> getEntryTypes() {
    return Arrays.asList(SearchEntryType.values());
  }

  @Override
  protected boolean isEntryTypeVisible(EntryAction type) {
    if (type == SearchEntryType.INSTALLATIONS) {
      return ExeApp.getBuildDate().isInstallationsEnabled();
    } else {
      // Every other type falls back to the base class rule.
      return super.isEntryTypeVisible(type);
    }
  }

  // Layout constraint for each entry type row
  @Override
  protected String getTypeConstraint(EntryAction type) {
    // The newline constraint stacks the type rows vertically instead of placing them side by side.
    return "newline";
  }

  public DirectoryChooserFactory getChooserFactory() {
    return chooserFactory;
  }

  @Override
  protected String getTitleText() {
    return "Define Search Sequence Entry";
  }

  @Override
  protected int getFrameWidth() {
    return FRAME_WIDTH;
  }

  /**
   * Assigning the field and then initializing keeps the required order. If initialize ran first,
   * panels created during it would get null from getChooserFactory.
   */
  private void setChooserFactory(DirectoryChooserFactory chooserFactory) {
    this.chooserFactory = chooserFactory;
    initialize();
  }
}
