/*
 * List editor for the ordered entries of a search sequence. Adding or editing goes through a
 * SearchEntryDialog built from the stored context, project and chooser factory. Each config is
 * kept unchanged as its own list element, and each change is announced as a CONFIG_MODIFIED
 * property change. Types marked UniqueEntry may appear at most once; a second one of the same
 * class is refused with an info dialog. EntryCellRenderer draws each entry with an icon and a
 * label, plus the bold value for directory and environment variable entries.
 */
package com.melmedor.d.c.searchsequence;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.StyledLabelUtil;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.melmedor.AppUi;
import com.melmedor.ExeApp;
import com.melmedor.config.ConfigProvider;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.settings.SearchSequenceEntry;
import com.melmedor.config.settings.UniqueEntry;
import com.melmedor.ui.config.DirectoryChooserFactory;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.melmedor.ui.variables.editor.ConfigListEditor;
import com.melmedor.ui.variables.editor.EntryTypeDialog;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Component;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;

public class SearchSequencePanel extends ConfigListEditor<RootedConfig> {

  /**
   * Property fired by modified with old FALSE and new TRUE; the values differ, so listeners are
   * notified on every call.
   */
  public static final String CONFIG_MODIFIED = "configModified";

  private static final Icon REGISTRY_ICON = AppUi.loadSvgImage("sse_registry.svg");
  private static final Icon DIRECTORY_ICON = Icons.FOLDER;
  private static final Icon ENV_VAR_ICON = AppUi.loadSvgImage("envvar.svg");

  private VariableButtonFactory context;
  private ConfigProvider project;
  private DirectoryChooserFactory chooserFactory;

  public SearchSequencePanel(Component parentComponent, VariableButtonFactory context, ConfigProvider project, DirectoryChooserFactory chooserFactory) {
    super(parentComponent);
    this.context = context;
    this.project = project;
    this.chooserFactory = chooserFactory;
  }

  @Override
  protected EntryTypeDialog createDialog() {
    // The parent is cast to JComponent, so this panel must be given a Swing component, not a plain
    // AWT one.
    return new SearchEntryDialog((JComponent) getParentComponent(), context, project, chooserFactory);
  }

  @Override
  protected RootedConfig toElement(RootedConfig config) {
    return config;
  }

  @Override
  protected QuickSearchRenderer createCellRenderer() {
    return new EntryCellRenderer();
  }

  @Override
  protected boolean canAdd(RootedConfig config) {
    if (config instanceof UniqueEntry) {
      // Scans the current elements for one of exactly the same runtime class. The first match
      // shows the message and refuses the add without reaching the base check. A subclass of a
      // listed type does not count as a match.
      for (int i = 0, size = getElementCount(); i < size; i++) {
        if (getElementsInternal().get(i).getClass() == config.getClass()) {
          AppUi.showInfoDialog(SwingUtilities.getAncestorOfClass(Window.class, getParentComponent()), "This entry can only be contained once in the search sequence.", null, 2);
          return false;
        }
      }
    }
    // Non-unique configs, and unique ones with no twin in the list, still pass through the base
    // class rule.
    return super.canAdd(config);
  }

  @Override
  public void modified() {
    firePropertyChange(CONFIG_MODIFIED, Boolean.FALSE, Boolean.TRUE);
  }

  @Override
  public String getItemName(boolean plural) {
    return plural ? "search sequence entries" : "search sequence entry";
  }

  public static class EntryCellRenderer extends QuickSearchListCellRenderer {
    @Override
    protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // Opaque only when selected, so the selection background paints while other rows show the
      // list behind them.
      setOpaque(isSelected);
      Icon icon = BorderUtils.DEFAULT_ICON;
      String primary = null;
      String secondary = null;
      if (value instanceof SearchSequenceEntry.RegistryEntry) {
        icon = REGISTRY_ICON;
        primary = "Search Windows registry";
        // The label mentions standard locations under the same build switch that makes
        // SearchEntryDialog offer the INSTALLATIONS type.
        if (ExeApp.getBuildDate().isInstallationsEnabled()) {
          primary += " and standard locations";
        }
      } else if (value instanceof SearchSequenceEntry.InstallationsEntry) {
        icon = DIRECTORY_ICON;
        primary = "Previous installations";
      } else if (value instanceof SearchSequenceEntry.DirectoryEntry) {
        SearchSequenceEntry.DirectoryEntry directoryEntry = (SearchSequenceEntry.DirectoryEntry) value;
        icon = DIRECTORY_ICON;
        secondary = directoryEntry.getDirectory(false);
        primary = "Directory";
      } else if (value instanceof SearchSequenceEntry.EnvVarEntry) {
        SearchSequenceEntry.EnvVarEntry envVar = (SearchSequenceEntry.EnvVarEntry) value;
        icon = ENV_VAR_ICON;
        secondary = envVar.getVariableName(false);
        primary = "Environment variable";
      }
      setIcon(icon);
      StringBuilder buf = new StringBuilder();
      if (primary != null) {
        buf.append(primary);
        if (secondary != null) {
          // The secondary value is escaped before it is embedded in styled-text markup, so its
          // characters cannot alter the styling. For example, a directory entry for lib renders as
          // Directory {lib:bold}.
          buf.append(" {").append(StyledLabelUtil.escape(secondary)).append(":bold").append("}");
        }
      } else {
        // A value of any other type, including null, shows as red "unknown entry" text next to the
        // default icon.
        buf.append("{unknown entry:f:(255,0,0)}");
      }
      // The renderer component is reused across cells, so old style ranges are cleared before the
      // new text is applied.
      clearStyleRanges();
      StyledLabelBuilder.setStyledText(this, buf.toString());
    }
  }

}
