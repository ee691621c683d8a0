package com.welneria.internal.gui;

import com.install4j.api.context.ProgressInterface;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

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

    /**
     * Shows reported progress in a progress panel, from any thread: the status message in the
     * status line, the detail message as the text of the bar.
     */
    public abstract static class ProgressAdapter implements ProgressInterface {
        private final ProgressPanel panel;

        protected ProgressAdapter(ProgressPanel panel) {
            this.panel = panel;
        }

        @Override
        public void setStatusMessage(String message) {
            SwingUtilities.invokeLater(() -> panel.setStatusText(message));
        }

        @Override
        public void setDetailMessage(String message) {
            SwingUtilities.invokeLater(() -> {
                panel.progressBar.setStringPainted(message != null && !message.isEmpty());
                panel.progressBar.setString(message);
            });
        }

        @Override
        public void setPercentCompleted(int percentCompleted) {
            SwingUtilities.invokeLater(() -> panel.setProgress(percentCompleted));
        }
    }
}
