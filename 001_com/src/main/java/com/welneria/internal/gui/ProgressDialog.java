package com.welneria.internal.gui;

import com.install4j.api.context.ProgressInterface;

import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Runs a task in a background thread while a dialog with a message and a progress bar shows.
 * For a modal dialog, setVisible(true) returns when the task has finished. A cancel button hands
 * over to the cancel handler; the task itself has to stop. While the task runs, the dialog is the
 * running dialog of its owner window, which the static methods and Handler reach.
 */
public class ProgressDialog extends JDialog {
    private static final Map<Window, ProgressDialog> RUNNING = new HashMap<>();

    private final Runnable task;
    private final JLabel messageLabel;
    private final JProgressBar progressBar;
    private final JLabel detailLabel;
    private final JButton cancelButton;
    private Runnable cancelHandler;
    private final List<Runnable> cancelListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> deferredActions = new CopyOnWriteArrayList<>();
    private volatile boolean finished;

    public ProgressDialog(Window parent, String title, boolean determinate, String message, String detail,
                          boolean modal, Icon icon, Runnable task) {
        super(parent, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this.task = task;
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(!determinate);
        detailLabel = new JLabel(detail == null ? " " : detail);
        cancelButton = new JButton(Messages2.getString("cancel.action"));
        cancelButton.setVisible(false);
        cancelButton.addActionListener(e -> {
            cancelButton.setEnabled(false);
            if (cancelHandler != null) {
                cancelHandler.run();
            }
            cancelListeners.forEach(Runnable::run);
        });
        JPanel panel = new JPanel(new MigLayout("wrap, insets dialog", "[grow, fill]"));
        messageLabel = new JLabel(message, icon, JLabel.LEADING);
        panel.add(messageLabel);
        panel.add(progressBar, "w 300lp");
        panel.add(detailLabel);
        panel.add(cancelButton, "growx 0, alignx right, hidemode 3");
        setContentPane(panel);
        pack();
        setLocationRelativeTo(parent);
    }

    public void setCancelHandler(Runnable cancelHandler) {
        this.cancelHandler = cancelHandler;
    }

    public void setCancelable(boolean cancelable) {
        cancelButton.setVisible(cancelable);
        pack();
    }

    public void setMessage(String message) {
        messageLabel.setText(message);
    }

    public void setDetail(String detail) {
        detailLabel.setText(detail == null || detail.isEmpty() ? " " : detail);
    }

    /** Percent done, 0 to 100; ends the indeterminate state. */
    public void setPercent(int percent) {
        progressBar.setIndeterminate(false);
        progressBar.setValue(Math.max(0, Math.min(100, percent)));
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && !finished) {
            Window owner = getOwner();
            synchronized (RUNNING) {
                RUNNING.put(owner, this);
            }
            Thread thread = new Thread(() -> {
                try {
                    task.run();
                } finally {
                    finished = true;
                    synchronized (RUNNING) {
                        RUNNING.remove(owner, this);
                    }
                    SwingUtilities.invokeLater(() -> {
                        ProgressDialog.super.setVisible(false);
                        dispose();
                        deferredActions.forEach(Runnable::run);
                    });
                }
            }, "progress: " + getTitle());
            thread.setDaemon(true);
            thread.start();
        }
        if (!visible || !finished) {
            super.setVisible(visible);
        }
    }

    private static ProgressDialog getRunning(Window owner) {
        synchronized (RUNNING) {
            return RUNNING.get(owner);
        }
    }

    /**
     * Runs task while a modal progress dialog with message shows over parent, as
     * ProgressRunner.runWithProgress does.
     */
    public static <T> T runWithProgress(String message, Window parent, ProgressRunner.Task<T> task) {
        return ProgressRunner.runWithProgress(task, message, parent);
    }

    /**
     * Makes the running dialog of parent cancelable and calls listener when it is canceled. Does
     * nothing when no dialog runs there.
     */
    public static void addCancelListener(Window parent, Runnable listener) {
        ProgressDialog dialog = getRunning(parent);
        if (dialog != null) {
            dialog.cancelListeners.add(listener);
            SwingUtilities.invokeLater(() -> dialog.setCancelable(true));
        }
    }

    /**
     * Runs action on the event thread once the running dialog of parent has closed, or soon when
     * none runs there.
     */
    public static void addDeferredAction(Window parent, Runnable action) {
        ProgressDialog dialog = getRunning(parent);
        if (dialog != null) {
            dialog.deferredActions.add(action);
        } else {
            SwingUtilities.invokeLater(action);
        }
    }

    /**
     * Reports progress to the running dialog of a window. Messages are dropped while no dialog runs
     * there.
     */
    public abstract static class Handler implements ProgressInterface {
        private final Window parentWindow;

        protected Handler(Window parentWindow) {
            this.parentWindow = parentWindow;
        }

        public Window getParentWindow() {
            return parentWindow;
        }

        @Override
        public void setStatusMessage(String message) {
            ProgressDialog dialog = getRunning(parentWindow);
            if (dialog != null) {
                SwingUtilities.invokeLater(() -> dialog.setMessage(message));
            }
        }

        @Override
        public void setDetailMessage(String message) {
            ProgressDialog dialog = getRunning(parentWindow);
            if (dialog != null) {
                SwingUtilities.invokeLater(() -> dialog.setDetail(message));
            }
        }

        @Override
        public void setPercentCompleted(int percentCompleted) {
            ProgressDialog dialog = getRunning(parentWindow);
            if (dialog != null) {
                SwingUtilities.invokeLater(() -> dialog.setPercent(percentCompleted));
            }
        }
    }
}
