package com.install4j.jdk;

import com.welneria.internal.gui.ProgressPanel;
import com.install4j.api.context.DefaultUnattendedProgressInterface;

import java.awt.EventQueue;

/**
 * Shows the progress of creating a JRE bundle in a progress panel (status line and bar); calls
 * from the worker thread are handed to the event thread.
 */
public class ProgressPanelCallback extends DefaultUnattendedProgressInterface implements ProgressCallback {
    private final ProgressPanel panel;

    public ProgressPanelCallback(ProgressPanel panel) {
        this.panel = panel;
    }

    @Override
    public void setStatusMessage(String message) {
        super.setStatusMessage(message);
        EventQueue.invokeLater(() -> panel.setStatusText(message));
    }

    @Override
    public void setPercentCompleted(int percent) {
        super.setPercentCompleted(percent);
        EventQueue.invokeLater(() -> panel.setProgress(percent));
    }
}
