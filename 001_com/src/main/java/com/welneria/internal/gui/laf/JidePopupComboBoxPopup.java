/*
 * Builds the combo box popup as a JidePopup that is neither detached nor resizable and has an
 * empty border. internalShowPopup records the requested position. The heavyweight ResizableWindow
 * created later overrides setBounds to use that position with whatever size is asked for, so
 * internalShowPopup must run before the window is sized. The window's owner is the invoker's
 * window, or else the main window.
 */
package com.welneria.internal.gui.laf;

import com.welneria.internal.gui.BaseFrame;
import com.jidesoft.plaf.basic.ExComboBoxPopup;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.ResizableWindow;

import java.awt.Component;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

class JidePopupComboBoxPopup extends ExComboBoxPopup {

    JidePopupComboBoxPopup(JComboBox comboBox) {
        super(comboBox);
    }

    @Override
    protected JidePopup createPopupWindow() {
        JidePopup popup = new JidePopup() {
            private Point requestedLocation;

            // remember the requested location, the heavyweight window is always placed there
            @Override
            protected void internalShowPopup(int x, int y, Component invoker) {
                // Kept for the heavyweight window's setBounds, which reads it without a null
                // check.
                requestedLocation = new Point(x, y);
                super.internalShowPopup(x, y, invoker);
            }

            @Override
            protected ResizableWindow createHeavyweightPopupContainer(Component owner) {
                ResizableWindow owningWindow = createResizableWindow(findWindow(owner));
                // The popup itself becomes the window's content; opaque, opacity and shape are
                // applied only when their client properties hold values of the expected types.
                owningWindow.getContentPane().add(this);
                Object windowOpaque = getClientProperty("windowOpaque");
                if (windowOpaque instanceof Boolean) {
                    JideSwingUtilities.setWindowOpaque(owningWindow, (Boolean) windowOpaque);
                }
                Object windowOpacity = getClientProperty("windowOpacity");
                if (windowOpacity instanceof Float) {
                    JideSwingUtilities.setWindowOpacity(owningWindow, (Float) windowOpacity);
                }
                Object windowShape = getClientProperty("windowShape");
                if (windowShape instanceof Shape) {
                    JideSwingUtilities.setWindowShape(owningWindow, (Shape) windowShape);
                }
                return owningWindow;
            }

            @NotNull
            private ResizableWindow createResizableWindow(Window owner) {
                ResizableWindow window = new ResizableWindow(owner) {
                    @Override
                    public void setBounds(int x, int y, int width, int height) {
                        // Only width and height are taken from the caller: for example,
                        // setBounds(5, 5, 200, 90) after a request at (40, 300) yields bounds (40,
                        // 300, 200, 90).
                        super.setBounds(requestedLocation.x, requestedLocation.y, width, height);
                    }
                };
                window.setName("JidePopup");
                return window;
            }

            private Window findWindow(Component invoker) {
                Window window = SwingUtilities.getWindowAncestor(invoker);
                if (window != null) {
                    return window;
                }
                window = BaseFrame.getMainWindow();
                if (window != null) {
                    return window;
                }
                // Fails when neither the invoker nor the main window provides an owner.
                throw new IllegalStateException("Parent window of " + invoker + " is null");
            }
        };
        int popupType = JidePopupFactory.getPopupType();
        // A value of -1 from the factory leaves the popup's own type unchanged.
        if (popupType != -1) {
            popup.setPopupType(popupType);
        }
        popup.setDetached(false);
        popup.setResizable(false);
        popup.putClientProperty("popupType", "comboBox");
        popup.setPopupBorder(BorderFactory.createEmptyBorder());
        return popup;
    }
}
