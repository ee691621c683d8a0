/*
 * Shows the compile step, whose progress bar and status label are driven through the BuildLogger
 * callbacks while a CompileThread does the work. startCompilation resets the stored progress and
 * starts a new worker bound to this page. The worker reports back through logProgress, which
 * animates the bar from the last reached value up to the new target. Cancel asks the worker to
 * stop and goes back one wizard step only if the worker agrees. The other logger callbacks do
 * nothing here.
 */
package com.melmedor.ui.config;

import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.BuildLogger;
import com.melmedor.Dialogs;
import com.melmedor.ExeApp;
import com.melmedor.Message;
import com.melmedor.wizard.CompileThread;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class CompilePage extends StepPanel implements BuildLogger {
    private static final String PAGE_ID = CompilePage.class.getName();
    private static final int PROGRESS_INTERVAL_MS = 1000;
    private static final float PROGRESS_STEP = 0.0125F;

    private JProgressBar progressBar;
    private JLabel statusLabel;
    private CompileThread compileWorker;
    /**
     * Last target passed to logProgress, as a fraction where 1 fills the bar. It is the starting
     * point of the next animation, and startCompilation resets it to 0.
     */
    private float progress;

    public CompilePage(WizardFrame owner) {
        super(owner, PAGE_ID);
        init();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == cancelButton) {
            // The result of cancel() decides whether to leave the page; if it returns false, the
            // page and the compilation view stay as they are.
            if (compileWorker.cancel()) {
                getFrame().goBack();
            }
        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    public void logProgress(String statusText, float targetProgress) {
        statusLabel.setText(statusText);

        // advance the progress bar in small steps up to the target value
        float d = progress;
        // Walks up from the previous target in steps of PROGRESS_STEP (about 1.25 percent of the
        // bar). Each bar value is posted to the event thread, and the calling thread sleeps 12 ms
        // per step, so going from 0 to 0.5 takes about 40 updates and roughly half a second. A
        // target below the current progress skips the loop and only lowers the stored value.
        while (d <= targetProgress) {
            // Copied into a final local so the anonymous Runnable captures this step's value
            // rather than the changing loop variable.
            final float targetD = d;

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    progressBar.setValue((int) (targetD * 100));
                }
            });
            try {
                Thread.sleep(12);
            } catch (InterruptedException ignored) {
            }
            d += PROGRESS_STEP;
        }
        progress = targetProgress;
    }

    /**
     * Message logging, indentation and showProgress have no effect on this page; only logProgress
     * changes what the user sees.
     */
    @Override
    public void log(Message message) {

    }

    @Override
    public void pushIndent(String status) {

    }

    @Override
    public void pushRelativeIndent(String message) {

    }

    @Override
    public void popIndent() {

    }

    @Override
    public void showProgress(int exitCode) {

    }

    public void showCompileError(String errorMessage) {
        Dialogs.showInfoDialog(getDialogParent(), "Compile error", errorMessage, JOptionPane.ERROR_MESSAGE);
    }

    @Override
    protected String getTitle() {
        return "Compiling executable";
    }

    public void startCompilation() {
        progress = 0;
        // A fresh worker is created on every start, and it receives this page as its logger.
        compileWorker = new CompileThread(this);
        compileWorker.start();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        nextButton.setVisible(false);
        backButton.setVisible(false);
        restartButton.setVisible(false);
        progressBar = new JProgressBar(0, 0, 100);
        statusLabel = new JLabel("test status");
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][][]"));
        panel.add(new MultiLineLabel("The executable for your " + ExeApp.APP_NAME +
                " project is being compiled." +
                "Clicking [Cancel] stops the compilation process and displays the previous step.\n\n"), "growx");
        panel.add(statusLabel);
        panel.add(progressBar, "growx");
        return panel;
    }
}
