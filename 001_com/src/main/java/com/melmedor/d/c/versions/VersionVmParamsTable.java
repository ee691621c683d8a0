/*
 * Table panel of VersionRowModel rows, one per JavaOption, with columns taken from VersionColumn.
 * setVersions wraps each option's copy() in a row, and getVersions returns the options the rows
 * hold. containsVersion serves the duplicate check in VersionRowModel. New rows are built with the
 * root of the dialog's current VmOptions. String columns get editors from the supplied factories,
 * chosen by the column's editor context.
 */
package com.melmedor.d.c.versions;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.melmedor.b.settings.JavaOption;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.EditorContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;

public class VersionVmParamsTable extends DataTablePanel<VersionRowModel> {

  /**
   * Marker placed on the LINE column; getCellEditor compares against it to choose the VM
   * parameters editor.
   */
  public static final EditorContext vmParametersContext = new EditorContext("vmParameters");

  private VersionVmParamsDialog dialog;
  private CellEditorFactory versionEditorFactory;
  private CellEditorFactory vmParametersEditorFactory;

  public VersionVmParamsTable(VersionVmParamsDialog dialog, CellEditorFactory versionEditorFactory,
                              CellEditorFactory vmParametersEditorFactory) {
    super(dialog);
    this.dialog = dialog;
    this.versionEditorFactory = versionEditorFactory;
    this.vmParametersEditorFactory = vmParametersEditorFactory;
  }

  public boolean containsVersion(String version) {
    for (VersionRowModel versionRowModel : getElements()) {
      // Matching is exact string equality and covers every row, including the one currently being
      // edited.
      if (versionRowModel.getVersion().getVersion(false).equals(version)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public ColumnSpecProvider[] getColumnSpecsProviders() {
    return VersionColumn.values();
  }

  public void setVersions(List<JavaOption> versions) {
    List<VersionRowModel> versionRowModelList = new ArrayList<>();
    for (JavaOption version : versions) {
      // Rows hold copy() results rather than the passed options themselves, and getVersions
      // returns the options held by the rows.
      versionRowModelList.add(new VersionRowModel(version.copy(), this));
    }
    setElements(versionRowModelList);
  }

  public List<JavaOption> getVersions() {
    List<JavaOption> versions = new ArrayList<>();
    for (VersionRowModel versionRowModel : getElements()) {
      versions.add(versionRowModel.getVersion());
    }
    return versions;
  }

  @Override
  protected String getItemName(boolean plural) {
    return plural ? "Java versions" : "Java version";
  }

  @Override
  protected void doAdd() {
    // Requires the dialog's VmOptions to be set already, since the new option's root is taken from
    // it.
    VersionRowModel rowModel = new VersionRowModel(new JavaOption(dialog.getVersionSet().getRoot()), this);
    addTopLevelElement(rowModel);
    // The row opens for editing at column 0, the VERSION column, right away and is then marked as
    // the row to validate.
    editRow(rowModel, 0, true, DataTablePanel.EmptyRowMode.ALL_EMPTY);
    setLastValidationRow(rowModel);
    resetValidation(false);
    modified();
  }

  @Override
  protected TableCellEditor getCellEditor(ColumnSpec columnSpec) {
    // Custom editors apply only when a version factory was supplied and the column holds String,
    // which both current columns do; otherwise the base editor is used.
    if (versionEditorFactory != null && columnSpec.getValueClass() == String.class) {
      if (vmParametersContext.equals(columnSpec.getEditorContext())) {
        return (TableCellEditor) vmParametersEditorFactory.create();
      } else {
        return (TableCellEditor) versionEditorFactory.create();
      }
    }
    return super.getCellEditor(columnSpec);
  }
}
