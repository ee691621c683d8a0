package com.welneria.internal.gui;

import java.awt.Component;

import javax.swing.JLayeredPane;

/** A layered pane in which every layer fills the whole pane. */
public class LayeredPanel extends JLayeredPane {
    @Override
    public void doLayout() {
        for (Component component : getComponents()) {
            component.setBounds(0, 0, getWidth(), getHeight());
        }
    }
}
