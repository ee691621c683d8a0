/*
 * A property table panel whose cells are edited as text inside a panel that holds a variable
 * chooser button and a reset button for the row. Subclasses supply the project, which reaches the
 * chooser as a method reference.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.GuiUtil;
import com.welneria.internal.gui.property.OverridableProperty;
import com.welneria.internal.gui.property.PropertyTablePanel;
import com.welneria.internal.util.ModificationListener;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.ui.MainFrame;
import com.install4j.editor.variables.AbstractVariableChooserButton;
import com.install4j.compilervariables.ui.VariableValueTextField;
import com.install4j.propertyeditor.TextFieldCellEditor2;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class OverrideResetEditor<R extends OverridableProperty> extends PropertyTablePanel<R> {

  private VariableButtonFactory settings;

  public OverrideResetEditor(JComponent component, VariableButtonFactory environment, ModificationListener modificationListener) {
    super(component, modificationListener);
    this.settings = environment;
  }

  protected boolean isAutoInitSelector() {
    return false;
  }

  @Nls
  @NotNull
  protected String getConfirmText() {
    return "Really reset all overridden variables to their default?";
  }

  public abstract void hasOverriddenRows();

  protected abstract MainFrame getProject();

  /**
   * Each call creates a fresh editor instance.
   */
  protected TableCellEditor createCellEditor() {
    return new TableCellComboEditor();
  }

  protected class TableCellComboEditor extends TextFieldCellEditor2 {
    public TableCellComboEditor() {
      super(String.class, OverrideResetEditor.this.settings, false, false, false, true, true);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
      JComponent base = (JComponent)super.getTableCellEditorComponent(table, value, selected, row, column);
      // The chooser button is added first, then createEditorPanel wraps the result, and then the
      // outer class adds this row's reset button to that panel.
      JPanel wrapPanel = this.createEditorPanel(this.addChooserButton(base));
      OverrideResetEditor.this.addResetButton(row, this.getTextField(), wrapPanel);
      return wrapPanel;
    }

    private JComponent addChooserButton(JComponent panel) {
      this.markComboBoxes(panel);
      // getProject is passed on as a method reference and is not called here.
      return GuiUtil.wrapWithButton(panel, new VariableValueTextField(this._textField, OverrideResetEditor.this::getProject));
    }

    /**
     * Only direct children are checked. Each variable chooser button among them gets Swing's
     * table-cell-editor combo box client property.
     */
    private void markComboBoxes(JComponent wrapPanel) {
      int count = wrapPanel.getComponentCount();
      for (int i = 0; i < count; ++i) {
        Component child = wrapPanel.getComponent(i);
        if (child instanceof AbstractVariableChooserButton) {
          ((AbstractVariableChooserButton)child).putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        }
      }
    }
  }
}
