/*
 * Inline rename editor for a definition tree. Editing starts on a single click, and only for a
 * selected node the tree allows renaming. Tree actions are disabled from the moment editing is
 * allowed until it stops or is cancelled. It listens to its own editing events and to the text
 * field's focus, so a permanent focus loss commits the edit while timer-driven edit starts are
 * suppressed during drags and temporary focus loss. The icon beside the field is taken from the
 * definition tree's renderer.
 */
package com.install4j.definitiontree;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.dialog.FieldCellEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

public class DefinitionTreeCellEditor extends DefaultTreeCellEditor implements FocusListener, CellEditorListener {

    private DefinitionTreePanel definitionTree;
    private DefinitionTreeCellRenderer renderer;
    private FieldCellEditor editor;

    // set while the text field has lost the focus temporarily, actionPerformed is ignored then
    private boolean focusLostTemporarily;

    public DefinitionTreeCellEditor(DefinitionTreePanel definitionTree, DefinitionTreeCellRenderer renderer, FieldCellEditor editor) {
        // The forwarding renderer lets the base class compute the editing offset with the real
        // renderer's font, icons and gap.
        super(definitionTree.getTree(), renderer.createDefaultRenderer(), editor);
        this.definitionTree = definitionTree;
        this.renderer = renderer;
        this.editor = editor;
        addCellEditorListener(this);
        JTextField field = BorderUtils.unwrapTextField(editor.getField());
        // Focus is tracked on the inner text field returned by unwrapTextField, not on any wrapper
        // around it.
        field.addFocusListener(this);
        BorderUtils.configureBorder(field);
        editor.setClickCountToStart(1);
    }

    /**
     * Updates the UI of the renderer and of the editor component.
     */
    public void refreshUI() {
        renderer.updateUI();
        SwingUtilities.updateComponentTreeUI(editor.getEditorPanel());
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {
        // Rendering the value first, unselected and unfocused, makes the renderer's icon match
        // this node; it is copied into editingIcon after the super call, which sets its own icon.
        renderer.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, false);
        Component treeCellEditorComponent = super.getTreeCellEditorComponent(tree, value, selected, expanded, leaf, row);
        editingIcon = renderer.getIcon();
        return treeCellEditorComponent;
    }

    public JTextField getTextField() {
        return editor.getField();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The base method starts editing when its click timer fires; it is skipped during a drag
        // and while the field has lost focus temporarily.
        if (!definitionTree.isInDrag() && !focusLostTemporarily) {
            super.actionPerformed(actionEvent);
        }
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        TreePath selectionPath = definitionTree.getTree().getSelectionPath();
        // Requires a selection and a renamable first selected path before the base checks;
        // disabling actions here is undone in editingStopped.
        boolean editable = selectionPath != null && definitionTree.canBeRenamed(selectionPath) && super.isCellEditable(event);
        if (editable) {
            definitionTree.enableActions(false);
        }
        return editable;
    }

    @Override
    public void editingCanceled(ChangeEvent changeEvent) {
        // Cancelling goes through the same path as stopping, so both re-enable actions and refresh
        // the selection view.
        editingStopped(changeEvent);
    }

    @Override
    public void editingStopped(ChangeEvent changeEvent) {
        definitionTree.enableActions(true);
        definitionTree.selectionChanged(definitionTree.getTree().getSelectionPaths());
    }

    @Override
    public void focusGained(FocusEvent focusEvent) {
        focusLostTemporarily = false;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        // A temporary loss only sets the flag. A permanent loss to a known component stops editing
        // and then requests focus for that component. With no opposite component nothing happens.
        if (focusEvent.isTemporary()) {
            focusLostTemporarily = true;
        } else if (focusEvent.getOppositeComponent() != null) {
            tree.stopEditing();
            focusEvent.getOppositeComponent().requestFocus();
        }
    }

    public static class TreeCellTextEditor extends FieldCellEditor {

        private DefinitionTreePanel definitionTree;

        public TreeCellTextEditor(DefinitionTreePanel definitionTree, boolean buttonVisible, boolean showI18nVariables) {
            super(createTextField(buttonVisible, showI18nVariables), definitionTree, definitionTree.getTree(), definitionTree.getFrame());
            this.definitionTree = definitionTree;
        }

        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {
            definitionTree.prepareEditorTextField(getField(), value);
            return super.getTreeCellEditorComponent(tree, value, selected, expanded, leaf, row);
        }

        /**
         * Height matches a single-space JLabel so the field lines up with tree rows; width is 100
         * pixels. The i18n property is only set when the button is visible.
         */
        private static JTextField createTextField(boolean buttonVisible, boolean showI18nVariables) {
            JTextField textField = new UndoableTextField();
            textField.setPreferredSize(new Dimension(100, new JLabel(" ").getPreferredSize().height));
            if (!buttonVisible) {
                textField.putClientProperty("buttonVisible", Boolean.FALSE);
            } else {
                textField.putClientProperty("showI18nVariables", showI18nVariables);
            }
            return textField;
        }
    }
}
