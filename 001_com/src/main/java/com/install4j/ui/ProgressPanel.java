/*
 * Status bar for the main frame that adds a build progress bar and an elapsed-time label beside
 * the inherited status component. Progress arrives as a fraction from 0 to 1 and is mirrored to
 * the frame's WinTaskBar on every change, as is the bar's visibility.
 */
package com.install4j.ui;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.StatusComponent;
import com.welneria.internal.license.StatusBar;
import com.welneria.internal.license.StatusBarConfig;
import com.install4j.config.GlobalSettings;
import com.install4j.runtime.installer.platform.win32.WinTaskBar;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

public class ProgressPanel extends StatusBar {
    private MainFrame frame;

    private JProgressBar progressBar;
    private JLabel elapsedLabel;

    public ProgressPanel(MainFrame owner) {
        this.frame = owner;
        init();
    }

    /**
     * Resets progress to zero before showing or hiding, so a new build does not start from the
     * last value.
     */
    public void setProgressVisible(boolean value) {
        setProgress(0f);
        progressBar.setVisible(value);
        WinTaskBar.getTaskBar(frame).setProgressState(value ? WinTaskBar.ProgressState.NORMAL : WinTaskBar.ProgressState.NOPROGRESS);
    }

    public void setProgress(float progress) {
        // Scaled to the bar's 0 to 1000 range and truncated: 0.4567 becomes 456, and the same
        // value goes to the taskbar with 1000 as maximum.
        int progressInt = (int) (progress * 1000);
        progressBar.setValue(progressInt);
        WinTaskBar.getTaskBar(frame).setProgress(progressInt, 1000);
    }

    @Override
    protected StatusBarConfig getStatusBarConfig() {
        return GlobalSettings.getInstance().getStatusBarConfig();
    }

    /**
     * Formats seconds as mm:ss with zero padding, e.g. 125 gives min 2 and sec 5, shown as 02:05;
     * minutes are not capped, so 3700 shows 61:40. A value of -1 sets the label to a single space.
     */
    public void setElapsedTime(int value) {
        if (value == -1) {
            elapsedLabel.setText(" ");
        } else {
            StringBuilder sb = new StringBuilder();
            int min = value / 60;
            int sec = value - (min * 60);
            if (min < 10) {
                sb.append('0');
            }
            sb.append(min);
            sb.append(':');
            if (sec < 10) {
                sb.append('0');
            }
            sb.append(sec);
            elapsedLabel.setText(sb.toString());
        }
    }

    public MainFrame getOwner() {
        return frame;
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        progressBar = new JProgressBar(0, 1000) {
            @Override
            public void updateUI() {
                super.updateUI();
                setBorder(null);
            }
        };
        progressBar.setVisible(false);
        progressBar.setBorderPainted(false);
        // Height matched to a one-line label, so the bar does not make the status bar taller.
        progressBar.setPreferredSize(new Dimension(progressBar.getPreferredSize().width, new JLabel(" ").getPreferredSize().height));

        elapsedLabel = new JLabel();
        elapsedLabel.setBorder(labelBorder);
    }

    @Override
    protected JComponent createContentPanel(StatusComponent inner) {
        // Three columns: the status component, the progress bar filling the growing middle column,
        // and the elapsed time at the right.
        JPanel contentPanel = new JPanel(new MigLayout("insets 0", "[][grow][]"));
        contentPanel.add(inner);
        contentPanel.add(progressBar, "growx");
        contentPanel.add(elapsedLabel);
        contentPanel.setOpaque(false);
        return contentPanel;
    }

    @Override
    protected BaseFrame getParentFrame() {
        return frame;
    }
}
