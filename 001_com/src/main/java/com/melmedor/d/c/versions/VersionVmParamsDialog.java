/*
 * Dialog that edits the Java-version-specific VM parameter entries of a VmOptions. setVersionSet
 * fills the VersionVmParamsTable with rows built from copies of the set's options. applyTable
 * writes the table's current list back with setOptions. The table must exist before setVersionSet
 * is called, and OK and Cancel first resolve any cell edit in progress.
 */
package com.melmedor.d.c.versions;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.b.settings.VmOptions;
import com.jidesoft.grid.CellEditorFactory;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class VersionVmParamsDialog extends BaseDialog2 {

  private final String helpId;
  private CellEditorFactory versionEditorFactory;
  private CellEditorFactory vmParametersEditorFactory;

  private VmOptions versionSet;
  private VersionVmParamsTable parametersTable;

  public VersionVmParamsDialog(Window parent, String helpId, CellEditorFactory versionEditorFactory,
                               CellEditorFactory vmParametersEditorFactory) {
    super(parent);
    this.helpId = helpId;
    this.versionEditorFactory = versionEditorFactory;
    this.vmParametersEditorFactory = vmParametersEditorFactory;
    initDialog();
  }

  public VmOptions getVersionSet() {
    return versionSet;
  }

  @Override
  protected int getFrameWidth() {
    return 700;
  }

  @Override
  protected int getFrameHeight() {
    return 400;
  }

  @Override
  protected String getHelpId() {
    return helpId;
  }

  @Override
  protected String getTitleText() {
    return "Configure Version-Specific VM Parameters";
  }

  @Override
  protected void setupControls() {
    super.setupControls();
    // The table is built here, so it exists before createCenterPanel adds it and before
    // setVersionSet fills it.
    parametersTable = new VersionVmParamsTable(this, versionEditorFactory, vmParametersEditorFactory);
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
    panel.add(new MultiLineLabel("If the Java version of the JVM that is used at runtime matches a configured version expression, the associated VM parameters will be appended to the common VM parameters. The search is stopped at the first matching entry."), "growx");
    panel.add(parametersTable, "newline para, grow");
    return panel;
  }

  public void setVersionSet(VmOptions versionSet) {
    // The set is kept because new rows created by the table take their root from it.
    this.versionSet = versionSet;
    parametersTable.setVersions(versionSet.getOptions());
  }

  public void applyTable() {
    versionSet.setOptions(parametersTable.getVersions());
  }

  @Override
  protected void doOk() {
    // The dialog closes on OK only if the active cell edit can be committed; a failing edit keeps
    // it open.
    if (parametersTable.stopCellEditing()) {
      super.doOk();
    }
  }

  @Override
  protected void doCancel() {
    // Any edit in progress is discarded before closing, so its typed value is not stored.
    parametersTable.cancelCellEditing();
    super.doCancel();
  }

}
