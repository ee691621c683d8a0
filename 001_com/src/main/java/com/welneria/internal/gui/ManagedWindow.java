package com.welneria.internal.gui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A framework window that reacts to the mouse's back and forward buttons (buttons 4 and 5),
 * wherever in the window they are pressed.
 */
public interface ManagedWindow {
    void mouseBackward(MouseEvent e);

    void mouseForward(MouseEvent e);

    /** Routes the back and forward buttons to the managed window under the mouse; idempotent. */
    static void installMouseNavigation() {
        if (GraphicsEnvironment.isHeadless() || Holder.installed) {
            return;
        }
        Holder.installed = true;
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            if (event.getID() == MouseEvent.MOUSE_RELEASED && event instanceof MouseEvent e && (e.getButton() == 4 || e.getButton() == 5)) {
                Component source = e.getComponent();
                Window window = source instanceof Window w ? w : source == null ? null : SwingUtilities.getWindowAncestor(source);
                if (window instanceof ManagedWindow managed) {
                    if (e.getButton() == 4) {
                        managed.mouseBackward(e);
                    } else {
                        managed.mouseForward(e);
                    }
                }
            }
        }, AWTEvent.MOUSE_EVENT_MASK);
    }

    final class Holder {
        private static boolean installed;

        private Holder() {
        }
    }
}
