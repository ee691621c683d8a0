package com.welneria.internal.gui;

import java.awt.Window;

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
 * over to the cancel handler; the task itself has to stop.
 */
public class ProgressDialog extends JDialog {
    private final Runnable task;
    private final JProgressBar progressBar;
    private final JLabel detailLabel;
    private final JButton cancelButton;
    private Runnable cancelHandler;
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
        });
        JPanel panel = new JPanel(new MigLayout("wrap, insets dialog", "[grow, fill]"));
        panel.add(new JLabel(message, icon, JLabel.LEADING));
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

    @Override
    public void setVisible(boolean visible) {
        if (visible && !finished) {
            Thread thread = new Thread(() -> {
                try {
                    task.run();
                } finally {
                    finished = true;
                    SwingUtilities.invokeLater(() -> {
                        ProgressDialog.super.setVisible(false);
                        dispose();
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
}
