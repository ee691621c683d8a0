package com.welneria.internal.gui;

import javax.swing.JPanel;

/**
 * Adds components to a panel that is being built, for example a command link's content.
 */
public interface Customizer2 {
    void customize(JPanel panel);
}
