/*
 * Edits a property-table cell through a dialog and shows the value in a combo box inside the cell.
 * Subclasses supply a static weak cache and a factory, so one dialog per ElementEditorPanel is
 * created on first use and then reused. The popup button, startEditing and a shortcut key all lead
 * to showDialog. showDialog passes the property and then the value to the dialog, and writes the
 * edited value back unless the dialog was canceled. getTableCellEditorComponent must run before
 * any of these, because it sets the property field that showDialog reads.
 */
package com.install4j.propertyeditor;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComboBoxButton;
import com.welneria.internal.gui.text.TextFormatter;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.MultilineStringComboBox;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.grid.AbstractComboBoxCellEditor;
import com.jidesoft.grid.ContextSensitiveCellEditor;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class AbstractDialogCellEditor<T extends BaseDialog2 & ValueEditor> extends AbstractComboBoxCellEditor {

    private static final KeyStroke SPACE_KEY = KeyStroke.getKeyStroke(' ');
    private static final KeyStroke ALT_E_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK);

    private ElementEditorPanel context;
    private boolean editable;
    private Property property;

    protected AbstractDialogCellEditor(ElementEditorPanel context, boolean editable) {
        this.context = context;
        // editable is assigned before the combo box is built, because the PopupEditorComboBox
        // constructor reads it through getShortcutKey when it sets the tooltip.
        this.editable = editable;
        _comboBox = createAbstractComboBox();
        customizeAbstractComboBox();
        _comboBox.setEditable(editable);
    }

    protected abstract WeakHashMap<ElementEditorPanel, T> getCache();

    protected abstract T createDialog();

    public AbstractComboBox createAbstractComboBox() {
        return new PopupEditorComboBox();
    }

    protected ElementEditorPanel getContext() {
        return context;
    }

    protected Property getProperty() {
        return property;
    }

    protected T getDialog() {
        // The context panel is the key, so all cells of one panel share a single dialog. Because
        // the map holds its keys weakly, an entry can go away once its panel is no longer strongly
        // referenced elsewhere.
        return getCache().computeIfAbsent(context, v -> createDialog());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The model is assumed to be a PropertyTableModel, and the cast fails otherwise. The row's
        // property is stored for showDialog and sets the combo type for the value that follows.
        property = ((PropertyTableModel) table.getModel()).getPropertyAt(row);
        _comboBox.setType(property.getType());
        _comboBox.setSelectedItem(value);
        _comboBox.setBorder(BorderFactory.createEmptyBorder());
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public void startEditing() {
        showDialog(_comboBox);
    }

    private void showDialog(AbstractComboBox comboBox) {
        // The work is deferred with invokeLater, so the dialog opens only after the key or mouse
        // event that triggered it has finished being processed.
        EventQueue.invokeLater(() -> {
            T dialog = getDialog();
            ((ValueEditor) dialog).setProperty(property);
            // Committing first makes any text typed into an editable combo part of the selected
            // item that is handed to the dialog.
            comboBox.commitEdit();
            ((ValueEditor) dialog).setValue(comboBox.getSelectedItem());

            configureDialog(dialog);

            // The finally block clears the frame's dialog-showing flag even if showing the dialog
            // throws.
            context.getFrame().setDialogShowing(true);
            // The table is looked up here and used after the dialog closes to give it focus back.
            // It is null when the combo box is not inside a PropertyTable.
            PropertyTable table = (PropertyTable) SwingUtilities.getAncestorOfClass(PropertyTable.class, _comboBox);
            try {
                dialog.setVisible(true);
            } finally {
                context.getFrame().setDialogShowing(false);
            }
            if (!dialog.isCanceled()) {
                comboBox.setSelectedItem(((ValueEditor) dialog).getEditedValue());

                // For read-only cells, an accepted edit ends cell editing at once. Editable cells
                // stay in edit mode, so the user can still change the text.
                if (!editable) {
                    stopCellEditing();
                    if (table != null) {
                        table.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * This is a hook that runs after the property and value are set and before the dialog is
     * shown. It does nothing by default.
     */
    protected void configureDialog(T dialog) {
    }

    private class PopupEditorComboBox extends MultilineStringComboBox {
        /**
         * Holds the unformatted string last given to a read-only editor. The field itself shows
         * TextFormatter's version of that string.
         */
        private String editedText;

        private PopupEditorComboBox() {
            _popupButton.setToolTipText("Edit" + ActionBindings.getKeyStrokeText(getShortcutKey()));
            ((JComponent) _editor).setBorder(ContextSensitiveCellEditor.DEFAULT_CELL_EDITOR_BORDER);
        }

        protected void showPopupPanel() {
            showDialog(this);
        }

        public PopupPanel createPopupComponent() {
            // Returning null means no JIDE popup panel exists. showPopupPanel opens the dialog
            // instead.
            return null;
        }

        @Override
        protected JTextField createTextField() {
            return BorderUtils.styleField(super.createTextField());
        }

        public AbstractComboBox.EditorComponent createEditorComponent() {
            AbstractComboBox.EditorComponent editorComponent = new AbstractComboBox.DefaultTextFieldEditorComponent(this, String.class) {
                @Override
                public void setText(String s) {
                    // When the combo is read-only, setText shows formatted text while getText
                    // returns the raw string. This keeps formatting out of the stored value.
                    if (editable) {
                        super.setText(s);
                    } else {
                        super.setText(TextFormatter.format(s));
                        editedText = s;
                    }
                }

                @Override
                public String getText() {
                    if (editable) {
                        return super.getText();
                    } else {
                        return editedText;
                    }
                }
            };
            JComponent component = (JComponent) editorComponent.getEditorComponent();
            // A fresh key object ties the shortcut in the input map to exactly this action.
            Object dialogKey = new Object();
            component.getInputMap(JComponent.WHEN_FOCUSED).put(getShortcutKey(), dialogKey);
            component.getActionMap().put(dialogKey, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showDialog(PopupEditorComboBox.this);
                }
            });

            return editorComponent;
        }

        public AbstractButton createButtonComponent() {
            JButton button = new ComboBoxButton();
            button.setToolTipText("Show editor [Space]");
            return button;
        }

        private KeyStroke getShortcutKey() {
            // In an editable field, Space would type a space, so editable editors use Alt+E and
            // read-only editors use Space.
            return editable ? ALT_E_KEY : SPACE_KEY;
        }

    }

}
