// Stands in for com.jidesoft.combobox.ExComboBox of the commercial JIDE Grids (not served): a JComboBox whose
// values are shown and typed through a jide-oss ObjectConverter and whose popup may be a PopupPanel (colour,
// font, insets choosers) instead of the list. The look and feel's own combo UI is kept: the PopupPanel is
// put into the UI's popup when it opens.
package com.jidesoft.combobox;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.plaf.basic.ExComboBoxEditor;
import com.jidesoft.plaf.basic.ExComboBoxRenderer;

import javax.accessibility.Accessible;
import javax.swing.AbstractButton;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.Objects;

/**
 * Unlike JIDE's ExComboBox, which extends AbstractComboBox (a JPanel with its own combo UI), this
 * stub extends JComboBox. It leaves the arrow button, editor and popup window to the look and
 * feel's combo UI. Just before that popup opens, it swaps the PopupPanel from createPopupComponent
 * into the popup.
 */
public class ExComboBox extends JComboBox<Object> {
    public static final int DOWN_KEY_NAVIGATE = 0;
    public static final int DOWN_KEY_SHOW_POPUP = 1;

    private Class<?> type;
    private ObjectConverter converter;
    private ConverterContext converterContext;
    private boolean buttonVisible = true;
    private int downKeyBehavior = DOWN_KEY_SHOW_POPUP;
    private boolean silent;
    private Component[] listContent;

    public ExComboBox() {
        this(new DefaultComboBoxModel<>());
    }

    public ExComboBox(ComboBoxModel model) {
        this(model, null);
    }

    @SuppressWarnings("unchecked")
    public ExComboBox(ComboBoxModel model, Class<?> type) {
        super(model);
        this.type = type;
        setRenderer(new ExComboBoxRenderer(new DefaultListCellRenderer(), this));
        setEditor(new ExComboBoxEditor(getEditor(), this));
        addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                installPopupContent();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /** The popup content; null shows the model's values as a list. */
    public PopupPanel createPopupComponent() {
        return null;
    }

    private void installPopupContent() {
        Accessible child = getUI().getAccessibleChild(this, 0);
        if (!(child instanceof JPopupMenu menu)) {
            return;
        }
        PopupPanel panel = createPopupComponent();
        if (listContent == null) {
            listContent = menu.getComponents();
        }
        menu.removeAll();
        if (panel == null) {
            for (Component c : listContent) {
                menu.add(c);
            }
            return;
        }
        panel.initSelectedObject(getSelectedItem());
        panel.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                setSelectedItem(e.getItem());
                hidePopup();
            }
        });
        menu.add(panel);
    }

    public Class<?> getType() { return type; }
    public void setType(Class<?> type) { this.type = type; }
    public ObjectConverter getConverter() { return converter; }
    public void setConverter(ObjectConverter converter) { this.converter = converter; }
    public ConverterContext getConverterContext() { return converterContext; }
    public void setConverterContext(ConverterContext context) { this.converterContext = context; }
    public int getDownKeyBehavior() { return downKeyBehavior; }
    public void setDownKeyBehavior(int behavior) { downKeyBehavior = behavior; }
    public boolean isButtonVisible() { return buttonVisible; }

    public void setButtonVisible(boolean visible) {
        boolean old = buttonVisible;
        buttonVisible = visible;
        firePropertyChange("buttonVisible", old, visible);
    }

    public String getUIComboBoxEditorClassID() { return "ExComboBoxEditorUI"; }
    public String getUIComboBoxRendererClassID() { return "ExComboBoxRendererUI"; }
    public String getUIComboBoxPopupClassID() { return "ExComboBoxPopupUI"; }

    /** The arrow button; null keeps the look and feel's. */
    public AbstractButton createButtonComponent() {
        return null;
    }

    /** The text shown for a value. */
    public String itemToText(Object item) {
        if (item == null) {
            return "";
        }
        if (converter != null) {
            return converter.toString(item, converterContext);
        }
        Class<?> t = type != null && type != Object.class ? type : item.getClass();
        String text = ObjectConverterManager.toString(item, t, converterContext);
        return text != null ? text : item.toString();
    }

    /** The value for a typed text. */
    public Object itemFromText(String text) {
        if (converter != null) {
            return converter.fromString(text, converterContext);
        }
        if (type == null || type == String.class || type == Object.class) {
            return text;
        }
        return ObjectConverterManager.fromString(text, type, converterContext);
    }

    protected boolean equals(Object obj1, Object obj2) {
        return Objects.equals(obj1, obj2);
    }

    @Override
    public void setSelectedItem(Object item) {
        setSelectedItem(item, true);
    }

    /** Selects any value, in the model or not; without firing item and action events if fireItemEvent is false. */
    @SuppressWarnings("unchecked")
    public void setSelectedItem(Object item, boolean fireItemEvent) throws IllegalArgumentException {
        if (equals(getSelectedItem(), item) && (item == null || item.equals(getSelectedItem()))) {
            return;
        }
        boolean old = silent;
        silent = !fireItemEvent;
        try {
            dataModel.setSelectedItem(item);
            if (isEditable()) {
                getEditor().setItem(item);
            }
        } finally {
            silent = old;
        }
    }

    @Override
    protected void selectedItemChanged() {
        if (!silent) {
            super.selectedItemChanged();
        } else {
            selectedItemReminder = dataModel.getSelectedItem();
        }
    }

    @Override
    protected void fireActionEvent() {
        if (!silent) {
            super.fireActionEvent();
        }
    }
}
