package com.welneria.internal.gui;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/** A text field with a short hint in smaller, gray text to its right. */
public class HintTextPanel extends JPanel {
    public HintTextPanel(String hintText, JTextField textField) {
        super(new MigLayout("insets 0, fillx", "[grow, fill]rel[]"));
        setOpaque(false);
        JLabel hint = new JLabel(hintText);
        hint.setForeground(UIManager.getColor("Label.disabledForeground"));
        hint.setFont(hint.getFont().deriveFont(Font.PLAIN, hint.getFont().getSize2D() - 1f));
        add(textField);
        add(hint);
    }
}
