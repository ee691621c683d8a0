/*
 * One editable table row wrapping a JavaOption. Cells read from and write into that option:
 * VERSION maps to its version expression and LINE to its VM parameter line. The Enum-based hooks
 * required by EnumColumnRow cast the column to VersionColumn and delegate to the typed helpers.
 * Validation asks the owning VersionVmParamsTable about duplicates.
 */
package com.melmedor.d.c.versions;

import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.b.settings.JavaOption;
import com.melmedor.jvm.VersionExpression;
import com.jidesoft.validation.ValidationResult;

public class VersionRowModel extends EnumColumnRow {

  private JavaOption version;
  private VersionVmParamsTable table;


  public VersionRowModel(JavaOption version, VersionVmParamsTable table) {
    this.version = version;
    this.table = table;
  }

  public JavaOption getVersion() {
    return version;
  }

  protected ValidationResult validateCell(Object oldValue, Object newValue, VersionColumn versionColumn, DataTablePanel dataTablePanel) {
    // The new value is cast to String and trimmed, so whitespace-only input counts as empty.
    String value = ((String)newValue).trim();
    switch (versionColumn) {
      case VERSION:
        if (value.isEmpty()) {
          return new ValidationResult(0, false, 1,
              "Please enter a Java version expression.");
        }
        // The duplicate check is skipped when the value is unchanged, so confirming an edit
        // without changes does not flag the row against itself. Example: if another row holds 1.8,
        // typing 1.8 here is rejected.
        if (!newValue.equals(oldValue) && table.containsVersion(value)) {
          return new ValidationResult(0, false, 1,
              "This version expression already exists.");
        }
        // Checks run in order (empty, duplicate, syntax), and the first failure is returned.
        if (!VersionExpression.isValid(value)) {
          return new ValidationResult(0, false, 1,
              "The version expression is invalid.\nSee the tool tip of the version column for help on the valid syntax.");
        }
      break;
      case LINE:
        if (value.isEmpty()) {
          return new ValidationResult(0, false, 1,
              "Please enter the VM parameters.");
        }
      break;
    }
    return ValidationResult.OK;
  }

  protected Object loadCellValue(VersionColumn versionColumn) {
    switch (versionColumn) {
      case VERSION:
        return version.getVersion(false);
      case LINE:
        return version.getLine(false);
    }
    throw new MatchException(null, null);
  }

  protected void storeCellValue(Object value, VersionColumn versionColumn) {
    switch (versionColumn) {
      case VERSION:
        version.setVersion((String) value);
      break;
      case LINE:
        version.setLine((String) value);
      break;
      default:
        throw new RuntimeException(versionColumn.toString());
    }
  }

  /**
   * Tells the base class which enum supplies the column constants.
   */
  @Override
  protected Class<VersionColumn> getColumnClass() {
    return VersionColumn.class;
  }

  @Override
  protected ValidationResult validate(Object oldValue, Object newValue, Enum column, DataTablePanel dataTablePanel) {
    return validateCell(oldValue, newValue, (VersionColumn) column, dataTablePanel);
  }

  @Override
  protected void setValueAt(Object value, Enum column) {
    storeCellValue(value, (VersionColumn) column);
  }

  @Override
  protected Object getValueAt(Enum column) {
    return loadCellValue((VersionColumn) column);
  }
}
