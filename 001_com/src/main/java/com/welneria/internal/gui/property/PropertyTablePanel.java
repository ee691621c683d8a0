/*
 * Table panel for OverridableProperty rows in the two PropertyColumn columns, with no adding,
 * removing or reordering. Only the value column is worked with: column selection is pinned to it,
 * and Enter opens its editor. The renderer and the editor both place a Reset button at the left of
 * overridden value cells. Resetting sets a row's override to null, which brings back the default,
 * and refreshes the table. Reset All asks for confirmation first. checkEnabledStatus recomputes
 * action names and enabled states, and modified runs it before passing the change on.
 */
package com.welneria.internal.gui.property;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.DualButtonComponent;
import com.welneria.internal.gui.MessageBundle;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.editors.TextFieldCellEditor2;
import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.welneria.internal.gui.columns.ConfigurableTable;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.util.ModificationListener;
import com.jidesoft.grid.ContextSensitiveCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class PropertyTablePanel<R extends OverridableProperty> extends DataTablePanel<R> {
  /**
   * Alt+R, the shortcut given to the Reset button inside the cell editor.
   */
  public final static KeyStroke RESET_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_DOWN_MASK);

  private final ModificationListener modificationListener;
  private EditAction editAction;
  private ResetAction resetAction;
  private ResetAllAction resetAllAction;
  /**
   * Measured from the first Reset button the renderer builds. Until then, isDirectEditAction
   * ignores clicks on the button.
   */
  private Dimension resetButtonSize;

  public PropertyTablePanel(Component context, ModificationListener modificationListener) {
    super(context);
    this.modificationListener = modificationListener;
  }

  @Override
  public ColumnSpecProvider[] getColumnSpecsProviders() {
    return PropertyColumn.values();
  }

  protected abstract @NotNull @Nls String getConfirmText();

  protected boolean confirmReset() {
    // Returns true only when the user answers Yes.
    return AppServices.getInstance()
            .askChoice(this, MessageBundle.getMessage("confirm.reset.alert"), getConfirmText(),
                    Answer.YES, Answer.NO, 3).isYes();
  }

  @Override
  protected boolean isAddSupported() {
    return false;
  }

  @Override
  protected boolean isRemoveSupported() {
    return false;
  }

  @Override
  protected boolean isReorderSupported() {
    return false;
  }

  @Override
  protected void setupActions() {
    super.setupActions();
    editAction = new EditAction();
    resetAction = new ResetAction();
    resetAllAction = new ResetAllAction();
  }

  @Override
  protected void setupPopupMenu(MenuBuilder m) {
    super.setupPopupMenu(m);
    m.appendAction(editAction, MenuBuilder.MIDDLE_PRIORITY);
    m.appendAction(resetAction, MenuBuilder.MIDDLE_PRIORITY);
    m.appendAction(resetAllAction, MenuBuilder.MIDDLE_PRIORITY);
  }

  @Override
  protected void setupEventHandlers() {
    super.setupEventHandlers();
    ConfigurableTable table = getTable();
    // The ordinal is used as a view column index, so this relies on the columns keeping enum
    // order.
    final int VALUE_COL = PropertyColumn.VALUE.ordinal();
    // keep the value column selected
    table.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
      // After any change, the column selection is set back to the value column alone.
      table.getColumnModel().getSelectionModel().setSelectionInterval(VALUE_COL, VALUE_COL);
    });
    table.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        int row = table.getSelectedRow();
        // -1 means no row is selected.
        if (row > -1) {
          int keyCode = e.getKeyCode();
          if (keyCode == KeyEvent.VK_ENTER) {
            // Consuming the event keeps the table's default Enter handling from also running, so
            // Enter only opens the editor.
            table.editCellAt(row, VALUE_COL);
            e.consume();
          } else if (keyCode == KeyEvent.VK_SPACE) {
            OverridableProperty property = getRowAt(row);
            if (property.hasOverride()) {
              resetSelected();
            }
          }
        }
      }
    });
  }

  @Override
  protected void checkEnabledStatus() {
    super.checkEnabledStatus();
    int[] rows = getSelectedIndices();
    // Example: one overridden row selected gives the "edit.action" name and enables Reset. Two
    // selected rows disable Reset even if both are overridden. Reset All depends only on whether
    // any row is overridden.
    boolean canReset = rows.length == 1 && ((OverridableProperty) getRowAt(rows[0])).hasOverride();
    editAction.updateName(canReset);
    resetAction.setEnabled(canReset);
    resetAllAction.setEnabled(hasOverriddenRows());
  }

  private boolean hasOverriddenRows() {
    // Stops at the first overridden row it finds.
    for (int i = 0, count = getRowCount(); i < count; i++) {
      OverridableProperty row = getRowAt(i);
      if (row.hasOverride()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String getOverriddenColumnName(int col) {
    // The column index is mapped through enum ordinals; an index past the last constant throws.
    switch (PropertyColumn.values()[col]) {
      case NAME: {
        return getNameColumnName();
      }
      case VALUE: {
        return getValueColumnName();
      }
      default:
        throw new MatchException(null, null);
    }
  }

  /**
   * Hooks that subclasses can override; both return null here.
   */
  protected String getNameColumnName() {
    return null;
  }

  protected String getValueColumnName() {
    return null;
  }

  @Override
  protected boolean isTextFieldEditorsNeedDoubleClick() {
    return false;
  }

  @Override
  public boolean isDirectEditAction(int row, int column, MouseEvent e, Rectangle rect) {
    // Works only once a row has been rendered with a Reset button, since the button width comes
    // from the renderer.
    if (column == PropertyColumn.VALUE.ordinal() && resetButtonSize != null) {
      OverridableProperty property = getRowAt(row);
      if (property.hasOverride()) {
        // click on the reset button drawn at the left of the cell
        int x = e.getPoint().x;
        // Example: with the cell starting at x=300 and a button 60 wide, a click at 301 to 359
        // resets the row and returns true.
        if (x > rect.x && x < rect.x + resetButtonSize.width) {
          resetRow(row);
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void modified() {
    // Recomputes action states before the change is passed on to the outer listener.
    checkEnabledStatus();
    modificationListener.modified();
  }

  @Override
  protected TableCellRenderer getCellRenderer(ColumnSpec columnSpec) {
    if (columnSpec == PropertyColumn.VALUE.getColumnSpec()) {
      return new ResetRenderer();
    }
    return super.getCellRenderer(columnSpec);
  }

  @Override
  protected TableCellEditor getCellEditor(ColumnSpec columnSpec) {
    if (columnSpec == PropertyColumn.VALUE.getColumnSpec()) {
      return createCellEditor();
    }
    return super.getCellEditor(columnSpec);
  }

  /**
   * Subclasses can override this to supply a different value editor.
   */
  protected TableCellEditor createCellEditor() {
    return new ResetCellEditor();
  }

  protected void resetSelected() {
    for (int row : getSelectedIndices()) {
      resetRow(row);
    }
  }

  private void resetRow(int row) {
    // Editing stops first, so the open editor commits its text before the reset rather than after
    // it.
    stopCellEditing();
    OverridableProperty property = getRowAt(row);
    property.setOverrideValue(null);
    // Only the changed row is refreshed.
    getModel().fireTableRowsUpdated(row, row);
  }

  protected void addResetButton(int row, JTextField tableCellEditor, JPanel panel) {
    OverridableProperty property = getRowAt(row);
    // The button appears only for overridden rows. Its action resets every selected row, not just
    // the row being edited.
    if (property.hasOverride()) {
      panel.add(DualButtonComponent.createShortcutButton("Reset", tableCellEditor, RESET_KEY,
              "Reset the current value to its default", e -> resetSelected()), BorderLayout.WEST);
    }
  }

  public class EditAction extends ToolBarAction {
    public EditAction() {
      updateName(false);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      ConfigurableTable table = getTable();
      int row = table.getSelectedRow();
      // With no selection the row is -1, and JTable.editCellAt then starts no editor.
      table.editCellAt(row, PropertyColumn.VALUE.ordinal());
    }

    public void updateName(boolean canReset) {
      // "edit.action" when the single selected row already has an override, otherwise
      // "override.action". The constructor starts with the override name.
      String key = canReset ? "edit.action" : "override.action";
      setLocalizedName(MessageBundle.getMessage(key));
    }
  }

  public class ResetAction extends ToolBarAction {
    public ResetAction() {
      setLocalizedName(MessageBundle.getMessage("reset.to.default.action"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      resetSelected();
    }
  }

  public class ResetAllAction extends ToolBarAction {
    public ResetAllAction() {
      setLocalizedName(MessageBundle.getMessage("reset.all.to.default.action"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      if (confirmReset()) {
        // Each row's setOverrideValue notifies the modification listener when its override
        // changes, then one data-changed event refreshes the whole table.
        for (int i = 0, rowCount = getRowCount(); i < rowCount; i++) {
          OverridableProperty row = getRowAt(i);
          row.setOverrideValue(null);
        }
        getTableModel().fireTableDataChanged();
      }
    }
  }

  private class ResetRenderer extends ContextSensitiveCellRenderer {
    private Color foreground;

    {
      // Captured at construction, before any per-row setForeground, so overridden rows can go back
      // to the original color.
      foreground = getForeground();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      JPanel panel = new JPanel(new BorderLayout());
      // The inner renderer always gets hasFocus as false.
      Component rendererComponent = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
      panel.add(rendererComponent, BorderLayout.CENTER);
      panel.setOpaque(true);
      // The background is copied after the inner renderer has set it, so the panel matches
      // selection colors.
      panel.setBackground(getBackground());

      OverridableProperty property = getRowAt(row);
      boolean hasOverrideValue = property.hasOverride();
      if (hasOverrideValue) {
        DualButtonComponent.MarginButton resetButton = DualButtonComponent.createTextButton("Reset");
        // Measured only from the first button, for use in isDirectEditAction.
        if (resetButtonSize == null) {
          resetButtonSize = resetButton.getPreferredSize();
        }
        panel.add(resetButton, BorderLayout.WEST);
      }
      if (!isSelected) {
        // Rows that are not selected show default values in the inactive color and overrides in
        // the original color. Selected rows keep the renderer's selection colors.
        Color color = hasOverrideValue ? foreground : ButtonSizes.INACTIVE_FOREGROUND;
        setForeground(color);
      }
      return panel;
    }
  }

  private class ResetCellEditor extends TextFieldCellEditor2 {
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      JPanel panel = wrapInPanel(super.getTableCellEditorComponent(table, value, isSelected, row, column));
      // The editor adds the same Reset button as the renderer, but bound to the Alt+R shortcut.
      addResetButton(row, getTextField(), panel);
      return panel;
    }
  }
}
