/*
 * Shows an internal error in a fixed-size dialog that holds a header, a description and the stack
 * trace text in a MessagePanel. showError builds one for the active window, fills in the texts,
 * shows it and disposes it once setVisible returns. The text setters write into messagePanel,
 * which setupControls creates. The cancel button stays hidden until setCancelText supplies a
 * label. The text is scrolled back to the top whenever the window opens or is activated.
 */
package com.welneria.internal.gui;

import com.welneria.internal.util.ThrowableUtil;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;

public class ErrorDialog extends BaseDialog2 {

    private static final int FRAME_HEIGHT = 450;
    private static final int FRAME_WIDTH = 600;

    private MessagePanel messagePanel;

    /**
     * The description falls back to built-in English text when the bundle has no entry for the
     * key.
     */
    public static void showError(Throwable e) {
        ErrorDialog errorDialog = new ErrorDialog(BaseFrame.getActiveWindow());
        errorDialog.setHeaderText(MessageBundle.getString("internal.error.occurred.label"));
        errorDialog.setStackTrace(ThrowableUtil.getStackTraceText(e));
        errorDialog.setDescription(MessageBundle.getStringWithDefault("internal.error.occurred",
                "Please send the stack trace below to support@vendor.example to get help. You should restart the application before continuing with your work."));
        errorDialog.setVisible(true);
        errorDialog.dispose();
    }

    public ErrorDialog(Window owner) {
        super(owner);
        initDialog();
    }

    @Override
    public void setTitle(@Nls String title) {
        super.setTitle(title);
    }

    public void setHeaderText(@Nls String text) {
        messagePanel.setHeaderText(text);
    }

    public void setDescription(@Nls String description) {
        messagePanel.setDescription(description);
    }

    public void setStackTrace(@Nls String stackTrace) {
        messagePanel.setDetailText(stackTrace);
    }

    public void setCancelText(@Nls String cancelText) {
        JButton cancelButton = getCancelButton();
        cancelButton.setVisible(true);
        cancelButton.setText(cancelText);
    }

    public void setOkText(@Nls String okText) {
        getOkButton().setText(okText);
    }

    /**
     * Revalidating the content pane before showing lays out texts that were set after
     * construction, such as the ones showError sets.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            Container contentPane = getContentPane();
            contentPane.invalidate();
            contentPane.validate();
        }
        super.setVisible(visible);
    }

    @Override
    protected int getFrameWidth() {
        return FRAME_WIDTH;
    }

    @Override
    protected int getFrameHeight() {
        return FRAME_HEIGHT;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // The header, description and stack-trace setters dereference this panel, so they work
        // only once this method has assigned it.
        messagePanel = new MessagePanel(true, 15);
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        // Hidden by default so the dialog offers only OK; setCancelText makes it visible again.
        JButton cancel = getCancelButton();
        cancel.setVisible(false);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        // Scrolling on open and on every activation keeps a long stack trace starting at its first
        // line whenever the dialog regains focus.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                scrollTextToTop();
            }

            @Override
            public void windowActivated(WindowEvent e) {
                scrollTextToTop();
            }
        });
    }

    private void scrollTextToTop() {
        messagePanel.scrollToTop();
    }

    @Override
    protected String getTitleText() {
        return MessageBundle.getString("error.title");
    }

    @Override
    protected JComponent createCenterPanel() {
        // The single grow column and the "grow, pushy" constraint let the message panel take the
        // full width and any extra height.
        JPanel panel = new JPanel(new MigLayout("", "[grow]"));
        panel.add(messagePanel, "grow, pushy");
        return panel;
    }

}
