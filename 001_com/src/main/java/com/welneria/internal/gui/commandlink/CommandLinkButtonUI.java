/*
 * Paints command link buttons flat. While idle there is no border and no background. A FlatLaf
 * button border appears once the button has focus or is flagged armed, and the normal background
 * is filled only while the button is pressed or hovered.
 */
package com.welneria.internal.gui.commandlink;

import com.formdev.flatlaf.ui.FlatButtonBorder;
import com.formdev.flatlaf.ui.FlatButtonUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class CommandLinkButtonUI extends FlatButtonUI {

    /**
     * Extends FlatButtonBorder and only skips painting, so it keeps the same insets and swapping
     * borders does not shift the content.
     */
    private static final Border noBorder = new FlatButtonBorder() {
        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // do nothing
        }
    };
    private static final Border defaultBorder = new FlatButtonBorder();

    public CommandLinkButtonUI() {
        super(false);
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        CommandLinkButton button = (CommandLinkButton)c;
        // Rollover tracking must be on, otherwise the model never reports isRollover and hovering
        // would not produce a background.
        button.setRolloverEnabled(true);
        button.setOpaque(false);
        button.setBorder(noBorder);
    }


    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2 = (Graphics2D) g;
        Border newBorder;
        CommandLinkButton button = (CommandLinkButton)c;
        // isArmed is the button's own flag set through withArmed, not the model's armed state. An
        // armed option therefore shows its border before any interaction.
        if (button.hasFocus() || button.isArmed()) {
            newBorder = defaultBorder;
        } else {
            newBorder = noBorder;
        }
        button.setBorder(newBorder);
        super.paint(g2, c);
    }


    @Override
    protected Color getBackground(JComponent c) {
        ButtonModel model = ((AbstractButton) c).getModel();
        // While idle, null is returned, so no background is filled.
        if (!model.isPressed() && !model.isRollover()) {
            return null;
        }
        return super.getBackground(c);
    }
}
