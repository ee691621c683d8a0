/*
 * Shows key entries in a selectable table and reports the chosen entry and whether it should be
 * referenced by ID or by label. It mirrors the certificate chooser. The factory picks either the
 * full dialog, with a "Select by ID" OK button and an extra "Select by label" button, or a plain
 * subclass with the standard OK button and one visible column sorted by ID. Callers read
 * getSelectedKeyEntry and getSelectedKeyType after the dialog closes. The key type stays SERIAL
 * unless the label button was used.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.TableSelectionDialog;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.install4j.config.settings.KeyType;
import com.install4j.signing.keystore.entries.KeyEntry;

import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyChooserDialog extends TableSelectionDialog<KeyEntryRow> {

  private JButton selectByLabelButton;
  @NotNull
  private KeyType selectedKeyType = KeyType.SERIAL;

  public static KeyChooserDialog create(Window parent, List<KeyEntryRow> rows, String title, String description, boolean alternateOkButton) {
    return alternateOkButton
        ? new KeyChooserDialog(parent, rows, title, description)
        : new PlainKeyChooserDialog(parent, rows, title, description);
  }

  private KeyChooserDialog(Window parent, List<KeyEntryRow> rows, String title, String description) {
    // 800 and 500 are passed on to the superclass together with rows, title and description.
    super(parent, rows, title, description, 800, 500);
  }

  @Override
  protected ColumnSpecProvider[] getColumnSpecsProviders() {
    return KeyEntryColumn.values();
  }

  @Override
  protected void refreshButtons() {
    KeyEntryRow selectedItem = getSelectedItem();
    // Unlike the certificate chooser, any selected row enables the label button, because entries
    // are not checked for a label.
    selectByLabelButton.setEnabled(selectedItem != null);
    super.refreshButtons();
  }

  @NotNull
  public KeyType getSelectedKeyType() {
    return selectedKeyType;
  }

  @Override
  protected int[] getVisibleColumns() {
    // Uses the enum order, so with LABEL then ID this is {0, 1}. Reordering KeyEntryColumn changes
    // the indexes.
    return new int[]{KeyEntryColumn.LABEL.ordinal(), KeyEntryColumn.ID.ordinal()};
  }

  protected boolean isAlternateOkButton() {
    return true;
  }

  @Override
  protected void setupComponent() {
    // The button must exist before the superclass setup runs, because refreshButtons,
    // setupEventHandlers and addAdditionalButtons dereference it.
    selectByLabelButton = new JButton("Select by label");
    super.setupComponent();
  }

  @Override
  protected void setupEventHandlers() {
    super.setupEventHandlers();
    selectByLabelButton.addActionListener(e -> {
      // Records LABEL before doOk so the caller sees it once the dialog has closed.
      selectedKeyType = KeyType.LABEL;
      doOk();
    });
  }

  @Override
  protected JButton createOkButton() {
    if (isAlternateOkButton()) {
      return new JButton("Select by ID");
    } else {
      return super.createOkButton();
    }
  }

  @Override
  protected void addAdditionalButtons(JPanel panel) {
    super.addAdditionalButtons(panel);
    if (isAlternateOkButton()) {
      panel.add(selectByLabelButton, "tag ok, sgy buttons");
    }
  }

  @Nullable
  public KeyEntry getSelectedKeyEntry() {
    KeyEntryRow selectedRow = getSelectedItem();
    return selectedRow == null ? null : selectedRow.getKeyEntry();
  }

  private static class PlainKeyChooserDialog extends KeyChooserDialog {
    public PlainKeyChooserDialog(Window window, List<KeyEntryRow> values, String title, String description) {
      super(window, values, title, description);
    }

    @Override
    protected void setupControls() {
      super.setupControls();
      // Drops the first column in the column model, leaving one column, and sorts by the ID
      // column's ordinal (1).
      getTable().getColumnModel().removeColumn(getTable().getColumnModel().getColumns().nextElement());
      getTable().sortColumn(KeyEntryColumn.ID.ordinal());
    }

    @Override
    protected int[] getVisibleColumns() {
      return new int[]{0};
    }

    @Override
    protected boolean isAlternateOkButton() {
      return false;
    }
  }
}
