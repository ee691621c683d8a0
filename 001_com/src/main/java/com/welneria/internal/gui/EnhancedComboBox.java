/*
 * JComboBox subclass with static helpers that set a renderer or prototype value on any combo box,
 * raw-typed ones included, a linear membership test, and a model that makes its contents-changed
 * notification public.
 */
package com.welneria.internal.gui;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

public class EnhancedComboBox<E> extends JComboBox<E> {

    public static <E> void applyRenderer(JComboBox<E> box, ListCellRenderer<? super E> renderer) {
        box.setRenderer(renderer);
    }

    /**
     * With a raw-typed box, a renderer for any element type is accepted without a type check.
     */
    public static <E> void applyRawRenderer(JComboBox box, ListCellRenderer<?> renderer) {
        box.setRenderer(renderer);
    }

    public static void applyPrototypeValue(JComboBox box, Object value) {
        box.setPrototypeDisplayValue(value);
    }

    public EnhancedComboBox(ComboBoxModel<E> model) {
        super(model);
    }

    public EnhancedComboBox(E[] items) {
        super(items);
    }

    public EnhancedComboBox(Vector<E> items) {
        super(items);
    }

    public EnhancedComboBox() {
    }

    public boolean containsItem(E anObject) {
        int i = 0;
        for (int c = this.getItemCount(); i < c; i++) {
            // equals is called on the argument, so a null argument throws NullPointerException.
            if (anObject.equals(this.getItemAt(i))) {
                return true;
            }
        }
        return false;
    }

    public void setRenderer(ListCellRenderer<? super E> aRenderer) {
        super.setRenderer(aRenderer);
    }

    public static class ComboBoxItemModel<E> extends DefaultComboBoxModel<E> {
        public ComboBoxItemModel() {
        }

        public ComboBoxItemModel(E[] items) {
            super(items);
        }

        public ComboBoxItemModel(Vector<E> v) {
            super(v);
        }

        /**
         * Widened from protected to public so code outside the model can tell listeners that items
         * index0 through index1 changed.
         */
        public void fireContentsChanged(Object source, int index0, int index1) {
            super.fireContentsChanged(source, index0, index1);
        }
    }

}
