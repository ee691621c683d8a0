package com.welneria.internal.license;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.StatusComponent;

import java.awt.BorderLayout;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * The status bar at the bottom of a window. showMessage shows a message that is cleared after
 * the time the status bar config gives. Subclasses add components around the message through
 * createComponents and createContentPanel; init builds the bar.
 */
public abstract class StatusBar extends JPanel {
    protected final Border labelBorder = BorderFactory.createEmptyBorder(2, 5, 2, 5);
    private StatusComponent messageComponent;
    private Timer clearTimer;

    protected StatusBar() {
        super(new BorderLayout());
    }

    protected void init() {
        createComponents();
        add(createContentPanel(messageComponent), BorderLayout.CENTER);
    }

    protected void createComponents() {
        messageComponent = new StatusComponent();
        messageComponent.setBorder(labelBorder);
    }

    protected abstract JComponent createContentPanel(StatusComponent inner);

    protected abstract StatusBarConfig getStatusBarConfig();

    protected abstract BaseFrame getParentFrame();

    public void showMessage(String message) {
        messageComponent.setText(message);
        if (clearTimer != null) {
            clearTimer.stop();
        }
        int seconds = getStatusBarConfig().getMessageSeconds();
        if (seconds > 0) {
            clearTimer = new Timer(seconds * 1000, e -> messageComponent.setText(" "));
            clearTimer.setRepeats(false);
            clearTimer.start();
        }
    }
}
