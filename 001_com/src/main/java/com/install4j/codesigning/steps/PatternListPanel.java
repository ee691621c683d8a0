/*
 * Edits a list of string patterns in a one-column table. Each value becomes a PatternTableModel
 * element, and cells in the pattern column are edited with a FieldCellEditor that is given the
 * stored VariableButtonFactory.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.welneria.internal.gui.columns.NamedElement;
import com.welneria.internal.gui.columns.StringElementPanel;
import com.welneria.internal.gui.text.BasicTextField;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.dialog.FieldCellEditor;

import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.NotNull;

public class PatternListPanel extends StringElementPanel {

  private VariableButtonFactory project;

  public PatternListPanel(VariableButtonFactory project) {
    // The superclass is built with null, the factory is stored, and only then is initSelector
    // called by hand. isAutoInitSelector returns false, and getCellEditor reads project.
    super(null);
    this.project = project;
    initSelector();
  }

  @Override
  protected boolean isAutoInitSelector() {
    return false;
  }

  protected PatternTableModel createPatternTableModel(String name) {
    return new PatternTableModel(name, this);
  }

  @Override
  public ColumnSpecProvider[] getColumnSpecsProviders() {
    return PatternColumn.values();
  }

  @NotNull
  protected PatternColumn getPatternColumn() {
    return PatternColumn.PATTERN;
  }

  @Override
  protected TableCellEditor getCellEditor(ColumnSpec spec) {
    // Compares by identity with the single PATTERN spec. Any other spec gets the superclass
    // editor.
    if (spec == getPatternColumn().getColumnSpec()) {
      BasicTextField textField = createEditorTextField();
      // A new text field and editor are made on each call, accepting any input and wired to the
      // table and the factory.
      return new FieldCellEditor(textField, FieldCellEditor.ACCEPT_ALL, getTable(), project);
    }
    return super.getCellEditor(spec);
  }

  @Override
  @NotNull
  protected ColumnSpecProvider getColumnSpecProvider() {
    return getPatternColumn();
  }

  @Override
  protected NamedElement createElement(String newValue) {
    // Each new value becomes its own element owned by this panel.
    return createPatternTableModel(newValue);
  }
}
