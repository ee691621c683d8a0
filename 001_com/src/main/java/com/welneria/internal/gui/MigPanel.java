package com.welneria.internal.gui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** A transparent panel for nesting layouts inside forms. */
public class MigPanel extends JPanel {
    public MigPanel(LayoutManager layout) {
        super(layout);
        setOpaque(false);
    }
}
