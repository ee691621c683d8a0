/*
 * Shows certificates in a selectable table and reports which one the user picked and whether it
 * should be looked up by serial or by label. The static factory chooses between two setups: the
 * full dialog, where the OK button reads "Select by serial" and an extra "Select by label" button
 * sits beside it, and a plain subclass that keeps the standard OK button, hides one column and
 * sorts the table. Callers show the dialog and then read getSelectedCertificate and
 * getSelectedKeyType. The key type starts as SERIAL and changes only when the label button is
 * pressed.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.TableSelectionDialog;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.install4j.config.settings.KeyType;
import com.install4j.signing.certificates.Certificate;

import java.awt.Window;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CertificateChooserDialog extends TableSelectionDialog<CertificateRow> {

  /**
   * Created in setupComponent. It is added to the button panel only in the full dialog, but
   * refreshButtons updates it in both setups.
   */
  private JButton selectByLabelButton;
  @NotNull
  private KeyType selectedKeyType = KeyType.SERIAL;

  /**
   * A true alternateOkButton gives the full two-button dialog. False gives PlainChooserDialog,
   * which keeps the standard OK button.
   */
  public static CertificateChooserDialog create(Window parent, List<CertificateRow> rows, String title, String description, boolean alternateOkButton) {
    return alternateOkButton
        ? new CertificateChooserDialog(parent, rows, title, description)
        : new PlainChooserDialog(parent, rows, title, description);
  }

  private CertificateChooserDialog(Window parent, List<CertificateRow> rows, String title, String description) {
    // 1000 and 500 are passed on to TableSelectionDialog with the rows, title and description.
    super(parent, rows, title, description, 1000, 500);
  }

  @Override
  protected ColumnSpecProvider[] getColumnSpecsProviders() {
    return CertificateColumn.values();
  }

  @Override
  protected void refreshButtons() {
    CertificateRow selectedItem = getSelectedItem();
    // The label button is enabled only when a row is selected and its certificate has a label, so
    // a label-based choice never points at an unlabeled certificate.
    selectByLabelButton.setEnabled(selectedItem != null && selectedItem.getCertificate().hasLabel());
    super.refreshButtons();
  }

  @NotNull
  public KeyType getSelectedKeyType() {
    return selectedKeyType;
  }

  @Override
  protected int[] getVisibleColumns() {
    // Full dialog shows column indexes 0 to 2. The plain subclass narrows this to {1, 2}.
    return new int[]{0, 1, 2};
  }

  protected boolean isAlternateOkButton() {
    return true;
  }

  @Override
  protected void setupComponent() {
    // The button is built before the superclass setup runs, because refreshButtons,
    // setupEventHandlers and addAdditionalButtons in this class all dereference it.
    selectByLabelButton = new JButton("Select by label");
    super.setupComponent();
  }

  @Override
  protected void setupEventHandlers() {
    super.setupEventHandlers();
    selectByLabelButton.addActionListener(e -> {
      // The key type is set before doOk so a caller reading getSelectedKeyType after the dialog
      // closes sees LABEL. The normal OK path leaves the SERIAL default.
      selectedKeyType = KeyType.LABEL;
      doOk();
    });
  }

  @Override
  protected JButton createOkButton() {
    // isAlternateOkButton returns a constant in each class, so the answer is already fixed when
    // the superclass asks for the OK button.
    if (isAlternateOkButton()) {
      return new JButton("Select by serial");
    } else {
      return super.createOkButton();
    }
  }

  @Override
  protected void addAdditionalButtons(JPanel panel) {
    super.addAdditionalButtons(panel);
    if (isAlternateOkButton()) {
      // The layout constraint tags it as an ok-type button in the same size group as the other
      // dialog buttons.
      panel.add(selectByLabelButton, "tag ok, sgy buttons");
    }
  }

  @Nullable
  public Certificate getSelectedCertificate() {
    CertificateRow selectedRow = getSelectedItem();
    return selectedRow == null ? null : selectedRow.getCertificate();
  }

  private static class PlainChooserDialog extends CertificateChooserDialog {
    public PlainChooserDialog(Window window, List<CertificateRow> values, String title, String description) {
      super(window, values, title, description);
    }

    @Override
    protected void setupControls() {
      super.setupControls();
      // Removes whichever column the column model lists first, then sorts by model column 1.
      getTable().getColumnModel().removeColumn(getTable().getColumnModel().getColumns().nextElement());
      getTable().sortColumn(1);
    }

    @Override
    protected int[] getVisibleColumns() {
      return new int[]{1, 2};
    }

    @Override
    protected boolean isAlternateOkButton() {
      return false;
    }
  }
}
