/*
 * Static helpers for the combo box UI code of this package. Inside any JTable, a combo box gets a
 * fixed height and table insets. The editor, renderer and popup come from an optional class name
 * stored in the UIManager defaults under the combo box's own ID, created by reflection around the
 * given delegate. A fixed default is used whenever that yields nothing usable. The button helpers
 * keep the arrow button's visibility in step with the combo box's buttonVisible property, through
 * a listener that attachVisibilityListener adds and removeVisibilityListener removes.
 */
package com.welneria.internal.gui.laf;

import com.welneria.internal.gui.BorderUtils;
import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.plaf.basic.ExComboBoxEditor;
import com.jidesoft.plaf.basic.ExComboBoxRenderer;
import com.jidesoft.utils.ReflectionUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.ComboPopup;

public class ComboBoxTweaks {

    /**
     * Changes the given Dimension in place: inside a table a height of 22 becomes 15 and the width
     * is unchanged; elsewhere it is returned as is.
     */
    public static Dimension capHeightInTable(Dimension d, JComponent table) {
        if (isInTable(table)) {
            d.height = 15;
        }
        return d;
    }

    public static Insets adjustInsets(Insets insets, JComponent table) {
        if (isInTable(table)) {
            // This is the shared BorderUtils instance, so callers must not modify it.
            return BorderUtils.TABLE_INSETS;
        }
        return insets;
    }

    private static boolean isInTable(JComponent table) {
        // Any ancestor counts, not only the direct parent.
        return SwingUtilities.getAncestorOfClass(JTable.class, table) != null;
    }

    public static void removeBasicComboBoxFocusListeners(Component component) {
        // Matching by name also catches nested classes of BasicComboBoxUI; the loop runs over the
        // returned array, so removing listeners does not disturb it.
        for (FocusListener fl : component.getFocusListeners()) {
            if (fl.getClass().getName().contains("BasicComboBoxUI")) {
                component.removeFocusListener(fl);
            }
        }
    }

    private static ComboBoxEditor createCustomEditor(ComboBoxEditor editor, ExComboBox comboBox) {
        // Null, and so the default, results when no String is registered under the ID or when the
        // created object is not a ComboBoxEditor.
        Object o = UIManager.getDefaults().get(comboBox.getUIComboBoxEditorClassID());
        if (o instanceof String s) {
            Object x = ReflectionUtils.createInstance(s, new Class[]{ComboBoxEditor.class, ExComboBox.class}, new Object[]{editor, comboBox});
            if (x instanceof ComboBoxEditor comboBoxEditor) {
                return comboBoxEditor;
            }
        }
        return null;
    }

    static ComboBoxEditor createEditor(ComboBoxEditor editor, ExComboBox comboBox) {
        // The supplier runs only when the custom lookup returns null.
        return Objects.requireNonNullElseGet(createCustomEditor(editor, comboBox), () -> new ExComboBoxEditor(editor, comboBox));
    }

    private static ListCellRenderer createCustomRenderer(ListCellRenderer renderer, ExComboBox comboBox) {
        Object o = UIManager.getDefaults().get(comboBox.getUIComboBoxRendererClassID());
        if (o instanceof String s) {
            Object x = ReflectionUtils.createInstance(s, new Class[]{ListCellRenderer.class, ExComboBox.class}, new Object[]{renderer, comboBox});
            if (x instanceof ListCellRenderer listCellRenderer) {
                return listCellRenderer;
            }
        }
        return null;
    }

    public static ListCellRenderer createRenderer(ListCellRenderer renderer, ExComboBox comboBox) {
        return Objects.requireNonNullElseGet(createCustomRenderer(renderer, comboBox), () -> new ExComboBoxRenderer(renderer, comboBox));
    }

    private static ComboPopup createCustomPopup(ExComboBox comboBox) {
        Object o = UIManager.getDefaults().get(comboBox.getUIComboBoxPopupClassID());
        if (o instanceof String s) {
            // Popup classes take the combo box alone; the renderer lookup above follows the editor
            // pattern.
            Object x = ReflectionUtils.createInstance(s, new Class[]{JComboBox.class}, new Object[]{comboBox});
            if (x instanceof ComboPopup comboPopup) {
                return comboPopup;
            }
        }
        return null;
    }

    static ComboPopup createPopup(ExComboBox comboBox) {
        return Objects.requireNonNullElseGet(createCustomPopup(comboBox), () -> new JidePopupComboBoxPopup(comboBox));
    }

    public static boolean showPopupIfNeeded(ExComboBox comboBox) {
        // returns true if the popup was shown
        if (comboBox != null && (comboBox.getDownKeyBehavior() == 1 || comboBox.getModel().getSize() < 0)) {
            comboBox.showPopup();
            return true;
        } else {
            return false;
        }
    }

    public static JButton createArrowButton(ExComboBox comboBox, JComboBox c, JButton currentButton) {
        if (comboBox != null) {
            // Only a JButton from the combo box replaces the current button; any other button type
            // falls through to reusing the current one.
            AbstractButton button = comboBox.createButtonComponent();
            if (button instanceof JButton jButton) {
                jButton.setVisible(comboBox.isButtonVisible());
                return jButton;
            }
        }
        // The current button's doNotCancelPopup client property is copied onto the combo box;
        // without an ExComboBox the button stays hidden.
        c.putClientProperty("doNotCancelPopup", currentButton.getClientProperty("doNotCancelPopup"));
        currentButton.setVisible(comboBox != null && comboBox.isButtonVisible());
        return currentButton;
    }

    public static void onButtonVisibleChanged(PropertyChangeEvent evt, JButton button, ExComboBox comboBox) {
        if ("buttonVisible".equals(evt.getPropertyName())) {
            button.setVisible(comboBox.isButtonVisible());
        }
    }

    public static void removeVisibilityListener(ExComboBox comboBox, PropertyChangeListener listener) {
        if (comboBox != null) {
            comboBox.removePropertyChangeListener(listener);
        }
    }

    public static ExComboBox attachVisibilityListener(JComponent c, PropertyChangeListener listener) {
        // The returned combo box, or null for any other component, is what
        // removeVisibilityListener expects back.
        if (c instanceof ExComboBox comboBox) {
            comboBox.addPropertyChangeListener(listener);
            return comboBox;
        }
        return null;
    }
}
