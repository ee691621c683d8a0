package com.welneria.internal.gui;

import java.awt.event.MouseEvent;

/**
 * A framework window that reacts to the mouse's back and forward buttons.
 */
public interface ManagedWindow {
    void mouseBackward(MouseEvent e);

    void mouseForward(MouseEvent e);
}
