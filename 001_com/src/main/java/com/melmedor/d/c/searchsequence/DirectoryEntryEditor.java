/*
 * Supplies the directory option of the search-sequence entry dialog. It wraps its input in a
 * DirectoryEntry config, rejects an empty text field, and opens its folder browser through the
 * chooser factory held by the enclosing SearchEntryDialog.
 */
package com.melmedor.d.c.searchsequence;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.config.settings.SearchSequenceEntry;
import com.melmedor.ui.variables.editor.DirectoryEntryPanel;
import com.install4j.runtime.filechooser.DirectoryChooser;

import org.jetbrains.annotations.NotNull;

public class DirectoryEntryEditor extends DirectoryEntryPanel {

  public DirectoryEntryEditor() {
    super("Directory:", "Add the specified directory to the search sequence." + PATH_NOTE);
  }

  @Override
  protected DirectoryChooser createDirectoryChooser() {
    // The cast ties this panel to a SearchEntryDialog host; any other editor type throws
    // ClassCastException here.
    return ((SearchEntryDialog)getEditor()).getChooserFactory().createDirectoryChooser(true);
  }

  @Override
  public RootedConfig createConfig(@NotNull TransformableConfig transformableConfig) {
    return new SearchSequenceEntry.DirectoryEntry(transformableConfig);
  }

  @Override
  public boolean validateEntry() {
    return checkFieldNotEmpty(getTextField(), "a directory");
  }

  @Override
  protected String getChooserTitle() {
    return "Choose directory";
  }
}
