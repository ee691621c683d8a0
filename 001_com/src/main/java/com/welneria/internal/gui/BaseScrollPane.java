package com.welneria.internal.gui;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane of the framework with a scaled scroll increment.
 */
public class BaseScrollPane extends JScrollPane {
    public BaseScrollPane() {
        this(null);
    }

    public BaseScrollPane(Component view) {
        super(view);
        BorderUtils.applyTo(this);
    }

    /** Standard border and a scroll step of a text line. */
    public void configure() {
        BorderUtils.applyTo(this);
        getVerticalScrollBar().setUnitIncrement(16);
        getHorizontalScrollBar().setUnitIncrement(16);
    }

    public BaseScrollPane(int verticalPolicy, int horizontalPolicy) {
        this(null, verticalPolicy, horizontalPolicy);
    }

    public BaseScrollPane(Component view, int verticalPolicy, int horizontalPolicy) {
        super(view, verticalPolicy, horizontalPolicy);
        BorderUtils.applyTo(this);
    }
}
