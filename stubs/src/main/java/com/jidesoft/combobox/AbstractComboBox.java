// Stands in for com.jidesoft.combobox.AbstractComboBox of the commercial JIDE Grids (not served): a panel made
// of an editor (a text field by default), a button and a popup (a PopupPanel shown in a JPopupMenu). Values
// are shown and typed through a jide-oss ObjectConverter.
package com.jidesoft.combobox;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

public abstract class AbstractComboBox extends JPanel implements ItemSelectable {
    protected EditorComponent _editor;
    protected AbstractButton _popupButton;

    private Object selectedItem;
    private Class<?> type = String.class;
    private ObjectConverter converter;
    private ConverterContext converterContext;
    private boolean editable = true;
    private JPopupMenu popup;

    protected AbstractComboBox() {
        super(new BorderLayout());
    }

    /** Builds editor and button; subclasses call it from their constructor. */
    protected void initComponent() {
        _editor = createEditorComponent();
        _popupButton = createButtonComponent();
        _popupButton.addActionListener(e -> {
            if (isPopupVisible()) {
                hidePopup();
            } else {
                showPopupPanel();
            }
        });
        _popupButton.setFocusable(false);
        add(_editor, BorderLayout.CENTER);
        add(_popupButton, BorderLayout.EAST);
        _editor.setItem(selectedItem);
    }

    @Override
    public String getUIClassID() {
        return UIManager.get("ExComboBoxUI") != null ? "ExComboBoxUI" : super.getUIClassID();
    }

    public abstract PopupPanel createPopupComponent();

    public EditorComponent createEditorComponent() {
        return new DefaultTextFieldEditorComponent(this, type);
    }

    protected JTextField createTextField() {
        return new JTextField();
    }

    public AbstractButton createButtonComponent() {
        return new BasicArrowButton(SwingConstants.SOUTH);
    }

    public EditorComponent getEditor() {
        return _editor;
    }

    public boolean isPopupVisible() {
        return popup != null && popup.isVisible();
    }

    public void showPopup() {
        showPopupPanel();
    }

    /** Shows the PopupPanel under the combo box; a chosen value becomes the selected item. */
    protected void showPopupPanel() {
        PopupPanel panel = createPopupComponent();
        if (panel == null) {
            return;
        }
        commitEdit();
        panel.initSelectedObject(selectedItem);
        panel.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                setSelectedItem(e.getItem());
                hidePopup();
            }
        });
        popup = new JPopupMenu();
        popup.setLayout(new BorderLayout());
        popup.add(panel, BorderLayout.CENTER);
        popup.show(this, 0, getHeight());
        if (panel.getDefaultFocusComponent() != null) {
            panel.getDefaultFocusComponent().requestFocusInWindow();
        }
    }

    public void hidePopup() {
        if (popup != null) {
            popup.setVisible(false);
            popup = null;
        }
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object item) {
        setSelectedItem(item, true);
    }

    public void setSelectedItem(Object item, boolean fireItemEvent) {
        Object old = selectedItem;
        selectedItem = item;
        if (_editor != null) {
            _editor.setItem(item);
        }
        if (fireItemEvent && !equals(old, item)) {
            if (old != null) {
                fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED));
            }
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
            ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "comboBoxChanged");
            for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
                l.actionPerformed(event);
            }
        }
    }

    protected boolean equals(Object obj1, Object obj2) {
        return Objects.equals(obj1, obj2);
    }

    /** Takes the typed text as the selected item. */
    public void commitEdit() {
        if (editable && _editor != null) {
            Object item = _editor.getItem();
            if (!equals(item, selectedItem)) {
                setSelectedItem(item);
            }
        }
    }

    @Override
    public Object[] getSelectedObjects() {
        return selectedItem == null ? null : new Object[]{selectedItem};
    }

    public boolean isEditable() { return editable; }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (_editor != null) {
            _editor.setEditable(editable);
        }
    }

    public Class<?> getType() { return type; }
    public void setType(Class<?> type) { this.type = type; }
    public ObjectConverter getConverter() { return converter; }
    public void setConverter(ObjectConverter converter) { this.converter = converter; }
    public ConverterContext getConverterContext() { return converterContext; }
    public void setConverterContext(ConverterContext context) { this.converterContext = context; }

    String toText(Object item) {
        if (item == null) {
            return "";
        }
        if (converter != null) {
            return converter.toString(item, converterContext);
        }
        String text = type == null || type == String.class ? null : ObjectConverterManager.toString(item, type, converterContext);
        return text != null ? text : item.toString();
    }

    Object fromText(String text) {
        if (converter != null) {
            return converter.fromString(text, converterContext);
        }
        return type == null || type == String.class ? text : ObjectConverterManager.fromString(text, type, converterContext);
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    @Override
    public void addItemListener(ItemListener l) {
        listenerList.add(ItemListener.class, l);
    }

    @Override
    public void removeItemListener(ItemListener l) {
        listenerList.remove(ItemListener.class, l);
    }

    protected void fireItemStateChanged(ItemEvent e) {
        for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
            l.itemStateChanged(e);
        }
    }

    /** The editing part of the combo box. */
    public abstract static class EditorComponent extends JPanel {
        protected final AbstractComboBox comboBox;

        protected EditorComponent(AbstractComboBox comboBox) {
            super(new BorderLayout());
            this.comboBox = comboBox;
        }

        public abstract Component getEditorComponent();

        public abstract void setText(String text);

        public abstract String getText();

        public abstract void setEditable(boolean editable);

        public void setItem(Object item) {
            setText(comboBox.toText(item));
        }

        public Object getItem() {
            return comboBox.fromText(getText());
        }
    }

    /** An editor made of a text field; Enter commits the text. */
    public static class DefaultTextFieldEditorComponent extends EditorComponent {
        private final JTextField textField;

        public DefaultTextFieldEditorComponent(AbstractComboBox comboBox, Class<?> type) {
            super(comboBox);
            textField = comboBox.createTextField();
            textField.addActionListener(e -> comboBox.commitEdit());
            add(textField, BorderLayout.CENTER);
        }

        @Override
        public Component getEditorComponent() {
            return textField;
        }

        @Override
        public void setText(String text) {
            textField.setText(text);
        }

        @Override
        public String getText() {
            return textField.getText();
        }

        @Override
        public void setEditable(boolean editable) {
            textField.setEditable(editable);
        }
    }
}
