package com.welneria.internal.gui;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

/** A progress bar with an optional status line above it. */
public class ProgressPanel extends JPanel {
    private final JLabel statusLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar(0, 100);

    public ProgressPanel(boolean showStatus) {
        super(new MigLayout("insets 0, fillx, wrap 1", "[grow, fill]"));
        setOpaque(false);
        if (showStatus) {
            add(statusLabel);
        }
        add(progressBar);
    }

    public void setStatusText(String text) {
        statusLabel.setText(text == null || text.isEmpty() ? " " : text);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    /** Percent done, 0 to 100; ends the indeterminate state. */
    public void setProgress(int percent) {
        progressBar.setIndeterminate(false);
        progressBar.setValue(Math.max(0, Math.min(100, percent)));
    }
}
