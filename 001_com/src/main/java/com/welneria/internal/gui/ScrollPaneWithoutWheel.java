/*
 * Hosts a view without scroll bars or mouse-wheel handling. Every constructor sets both bar
 * policies to never and removes the wheel listeners. With no wheel listener left on the pane, AWT
 * passes wheel events up to the nearest ancestor that has one, such as an outer scroll pane.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseWheelListener;

import javax.swing.ScrollPaneConstants;

public class ScrollPaneWithoutWheel extends BaseScrollPane {

    public ScrollPaneWithoutWheel() {
        initScrollPane();
    }

    public ScrollPaneWithoutWheel(Component view) {
        super(view);
        initScrollPane();
    }

    public ScrollPaneWithoutWheel(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
        initScrollPane();
    }

    public ScrollPaneWithoutWheel(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
        initScrollPane();
    }

    private void initScrollPane() {
        setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        removeWheelListeners();
    }

    private void removeWheelListeners() {
        MouseWheelListener[] mouseWheelListeners = getMouseWheelListeners();
        for (MouseWheelListener mouseWheelListener : mouseWheelListeners) {
            removeMouseWheelListener(mouseWheelListener);
        }
    }

    /**
     * Installing a new look and feel can add wheel listeners again, so they are removed after each
     * update.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        removeWheelListeners();
    }

    @Override
    public Dimension getPreferredSize() {
        // Sizes the viewport to the view's full preferred size, so the pane asks for room for all
        // of its content; this requires a view to be set.
        getViewport().setPreferredSize(getViewport().getView().getPreferredSize());
        return super.getPreferredSize();
    }

}
