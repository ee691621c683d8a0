package com.welneria.internal.gui;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * The bold number in front of a section of a numbered list of steps, for example "2.".
 */
public class StepNumberLabel extends JLabel {
    public StepNumberLabel(int number) {
        setFont(getFont().deriveFont(Font.BOLD));
        setNumber(number);
    }

    public void setNumber(int number) {
        setText(number + ".");
    }
}
