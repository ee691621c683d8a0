package com.welneria.internal.gui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Puts components together.
 */
public class ComponentUtil {
    /** The two components side by side; the first one grows. */
    public static JPanel combine(JComponent first, JComponent second) {
        JPanel panel = new JPanel(new MigLayout("insets 0, fillx", "[grow, fill]rel[]"));
        panel.setOpaque(false);
        panel.add(first);
        panel.add(second);
        return panel;
    }

    /** The component is enabled while the master is. */
    public static <T extends Component> T attach(T component, Component master) {
        return BorderUtils.bindEnabled(component, master);
    }
}
