/*
 * Combo box wrapper for typed items that can offer a null first entry and keeps the user's choice
 * when the item list is replaced. setItems rebuilds the model and carries the old selection over
 * by key, name or equality, falling back to the first item when null is not allowed. nullAllowed
 * is read by both setSelected and setItems, so it should be set before items are loaded.
 */
package com.welneria.internal.chooser;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class ComboPanel<T> extends JPanel {

    /**
     * When true, a null entry heads the list and null can stay selected.
     */
    private boolean nullAllowed = true;

    private JComboBox<Object> combo;

    // ==============================================================
    // Construction
    // ==============================================================

    public ComboPanel(ListCellRenderer<Object> renderer) {
        combo = new JComboBox<Object>();
        // With a null renderer the combo box keeps its default rendering.
        if (renderer != null) {
            combo.setRenderer(renderer);
        }

        setLayout(new BorderLayout());
        add(combo, BorderLayout.CENTER);
    }

    // ==============================================================
    // Public Methods
    // ==============================================================

    public boolean isNullAllowed() {
        return nullAllowed;
    }

    public void setNullAllowed(boolean nullAllowed) {
        this.nullAllowed = nullAllowed;
    }

    public void setSelected(T t) {
        // Without a null entry, asking for null selects the first item instead; on an empty combo,
        // null is passed through.
        if ((t == null) && !nullAllowed && combo.getItemCount() > 0) {
            t = getItemAt(0);
        }
        combo.setSelectedItem(t);
    }

    @SuppressWarnings("unchecked")
    public T getSelected() {
        return (T)combo.getSelectedItem();
    }

    @SuppressWarnings("unchecked")
    public T getItemAt(int index) {
        return (T)combo.getItemAt(index);
    }

    public void setItems(List<? extends T> list) {
        // The old selection is read before the model is replaced so it can be matched in the new
        // list.
        Object saveSelected = combo.getSelectedItem();
        DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>();
        T newSelect = null;
        if (nullAllowed) {
            model.addElement(null);
        }
        for(T t : list) {
            model.addElement(t);
            // Matching compares keys or names rather than identity, so a fresh object for the same
            // item stays selected; if several match, the last one wins.
            if ((saveSelected != null) && itemsMatch(t, saveSelected)) {
                newSelect = t;
            }
        }
        // E.g. with nulls disallowed, the old selection gone and list [B, C], B is selected; with
        // nulls allowed, the null entry is selected instead.
        if ((newSelect == null) && !nullAllowed && !list.isEmpty()) {
            newSelect = list.getFirst();
        }
        model.setSelectedItem(newSelect);
        combo.setModel(model);
    }

    /**
     * Keyed is checked before Named; other types fall back to equals.
     */
    private boolean itemsMatch(Object item, Object saved) {
        if (item instanceof Keyed) {
            // Assumes the saved selection is of the same kind as item. A non-Keyed saved item here
            // throws ClassCastException.
            return ((Keyed)item).getKey().equals(((Keyed)saved).getKey());
        }
        else if (item instanceof Named) {
            return ((Named)item).getName().equals(((Named)saved).getName());
        }
        else {
            return item.equals(saved);
        }
    }

}
