/*
 * A text-field cell editor for tables and trees. It can wrap the field with a variable button, and
 * it moves focus back to a given component after editing stops or is cancelled. For tree editing
 * it first sizes the field to fit the node text and then hands over to the base editor. Subclasses
 * can pass false for addListeners and call installEditor themselves once their own fields are set.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.ValidatingCellEditor;
import com.melmedor.ui.variables.VariableButtonFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JTree;

public class FieldCellEditor extends ValidatingCellEditor {

  public static final ValidatingCellEditor.EditValidator ACCEPT_ALL = (editor, text, value) -> true;
  private JTextField textField;
  private JComponent focusTarget;
  private VariableButtonFactory decorator;

  public FieldCellEditor(JTextField field, ValidatingCellEditor.EditValidator acceptAny, JComponent decorator, VariableButtonFactory variableButton) {
    this(field, acceptAny, decorator, variableButton, true);
  }

  protected FieldCellEditor(JTextField field, ValidatingCellEditor.EditValidator acceptAny, JComponent decorator, VariableButtonFactory variableButton, boolean addListeners) {
    this.textField = field;
    this.focusTarget = decorator;
    this.decorator = variableButton;
    if (addListeners) {
      this.installEditor(field, acceptAny);
    }
  }

  public boolean stopCellEditing() {
    // Without a focus target, stopping always reports success and cancelling does nothing, and
    // neither call reaches the base editor.
    if (this.focusTarget == null) {
      return true;
    } else {
      boolean stopped = super.stopCellEditing();
      if (stopped) {
        // Focus moves back only when the base editor accepted the stop.
        this.focusTarget.requestFocus();
      }
      return stopped;
    }
  }

  public void cancelCellEditing() {
    if (this.focusTarget == null) {
      return;
    }
    super.cancelCellEditing();
    this.focusTarget.requestFocus();
  }

  public JTextField getField() {
    return this.textField;
  }

  protected JComponent createEditorComponent(JTextField field) {
    // Without a factory the bare field is the component. Either way, the field is attached to the
    // component that is returned.
    JComponent component = this.decorator == null ? field : this.decorator.createVariableButton(field);
    attachTextField(component, field);
    return component;
  }

  public Component getTreeCellEditorComponent(JTree tree, Object object, boolean selected, boolean expanded, boolean leaf, int row) {
    Rectangle pathBounds = tree.getPathBounds(tree.getSelectionPath());
    if (pathBounds != null) {
      // size the field to the node text, at least 12 'm' wide and within the visible tree width
      String text = object.toString();
      FontMetrics fontMetrics = this.textField.getFontMetrics(this.textField.getFont());
      Insets insets = this.textField.getInsets();
      // For example, with 'm' 8 px wide the minimum is 96. A parent 500 wide with x 40 gives a cap
      // of 410. Text 150 wide plus insets of 4 gives 154, so the width is max(96, min(410, 154)) =
      // 154.
      int width = Math.max(fontMetrics.charWidth('m') * 12, Math.min(tree.getParent().getWidth() - 20 - pathBounds.x - 30, fontMetrics.stringWidth(text) + insets.left + insets.right));
      Dimension preferredSize = this.textField.getPreferredSize();
      preferredSize.width = width;
      this.textField.setPreferredSize(preferredSize);
    }
    return super.getTreeCellEditorComponent(tree, object, selected, expanded, leaf, row);
  }
}
