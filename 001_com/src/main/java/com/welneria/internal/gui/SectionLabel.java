package com.welneria.internal.gui;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

/**
 * The bold title of a section of a form, followed by a line to the right edge.
 */
public class SectionLabel extends JPanel {
    public SectionLabel(String text) {
        super(new MigLayout("insets 0, fillx", "[]rel[grow, fill]"));
        setOpaque(false);
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        add(label);
        add(new JSeparator(), "aligny center");
    }
}
