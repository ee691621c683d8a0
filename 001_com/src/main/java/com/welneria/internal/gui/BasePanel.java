package com.welneria.internal.gui;

import javax.swing.JPanel;

/**
 * Base of the editor panels: a panel that is kept in the current look and feel even while it is
 * not shown.
 */
public class BasePanel extends JPanel {
    public BasePanel() {
        BalloonUtils.install(this);
    }
}
