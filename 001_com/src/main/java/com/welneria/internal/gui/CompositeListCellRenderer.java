package com.welneria.internal.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * A list cell renderer made of several components on one panel. It takes the list's colors for
 * the selection state; subclasses add the components and fill them.
 */
public class CompositeListCellRenderer extends JPanel implements ListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setRendererBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setRendererForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }

    protected void setRendererBackground(Color background) {
        setBackground(background);
    }

    protected void setRendererForeground(Color foreground) {
        setForeground(foreground);
    }
}
