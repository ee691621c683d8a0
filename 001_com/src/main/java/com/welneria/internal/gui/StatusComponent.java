package com.welneria.internal.gui;

import javax.swing.JLabel;

/** The status text of a status bar. */
public class StatusComponent extends JLabel {
    public StatusComponent() {
        super(" ");
    }

    public void setStatus(String status) {
        setText(status == null || status.isEmpty() ? " " : status);
    }
}
