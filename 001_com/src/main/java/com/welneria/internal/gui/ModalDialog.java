/*
 * Makes a frame act as a modal dialog. setVisible(true) enters a secondary event loop that blocks
 * the caller while events are still dispatched, and setVisible(false) disposes the frame and exits
 * that loop so the caller resumes. initDialog() must run before the dialog is shown: it creates
 * the buttons, places the center panel above the button row, and attaches the listeners and the
 * Escape binding. Cancel, window closing and OK end in doCancel() or doOk(), which set the
 * canceled flag before hiding, so the resumed caller can read isCanceled().
 */
package com.welneria.internal.gui;

import com.welneria.internal.AppServices;
import com.install4j.api.Util;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;

public abstract class ModalDialog extends BaseFrame implements ActionListener {
    private JButton helpButton;
    private JButton okButton;
    private JButton cancelButton;
    private boolean canceled;
    private boolean activatedOnce;
    /**
     * Set on each show; setVisible(false) uses it, so hiding must follow a show.
     */
    private SecondaryLoop modalLoop;

    protected abstract String getHelpId();

    @Nls
    protected abstract String getTitleText();

    /**
     * @return the component which will be put into the middle of the layout.
     */
    protected abstract JComponent createCenterPanel();

    /**
     * Creates the buttons and the layout and installs the event handlers and accelerators.
     */
    protected void initDialog() {
        createButtons();
        setupContent();
        setupEventHandlers();
        setupAccelerators();
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The loop is created before the frame is shown and entered afterwards. enter() blocks
            // this call until setVisible(false) calls exit(), while other events keep running.
            modalLoop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            super.setVisible(true);
            modalLoop.enter();
        } else {
            super.setVisible(false);
            // Hiding always disposes the frame and exits the loop, so closing the dialog always
            // unblocks the code that showed it.
            dispose();
            modalLoop.exit();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == cancelButton) {
            doCancel();
        } else if (source == okButton) {
            doOk();
        }
    }

    protected JButton getOkButton() {
        return okButton;
    }

    protected JButton getCancelButton() {
        return cancelButton;
    }

    protected JButton getHelpButton() {
        return helpButton;
    }

    protected void onShown() {
    }

    protected void createButtons() {
        String s = getHelpId();
        if (s != null) {
            this.helpButton = AppServices.getInstance().getHelpManager().createHelpButton(s);
            this.helpButton.putClientProperty("buttonEqualize", Boolean.FALSE);
            this.helpButton.setName("help");
        }
        this.okButton = new JButton(Messages2.getMessage("ok.action"));
        this.okButton.setName("ok");
        this.cancelButton = new JButton(Messages2.getMessage("cancel.action"));
        this.cancelButton.setName("cancel");
    }

    protected void setupContent() {
        JPanel contentPanel = new JPanel(new MigLayout("", "[grow]", "[grow][]"));
        contentPanel.add(createCenterPanel(), "grow");
        contentPanel.add(createButtonPanel(), "newline, gaptop 3, growx");
        fillContentPane(wrapContentPanel(contentPanel));
        pack();
        // The bounds from getFrameBounds(true) replace the size chosen by pack().
        setBounds(getFrameBounds(true));
        setTitle(getTitleText());
        // Closing is left to the window listener, which routes it to doCancel().
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        getRootPane().setDefaultButton(okButton);
        String s = getHelpId();
        if (s != null) {
            AppServices.getInstance().getHelpManager().bindKey(getRootPane(), s);
        }
    }

    protected JPanel wrapContentPanel(JPanel contentPanel) {
        return contentPanel;
    }

    protected void setupEventHandlers() {
        cancelButton.addActionListener(this);
        okButton.addActionListener(this);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancel();
            }

            @Override
            public void windowActivated(WindowEvent e) {
                if (!activatedOnce) {
                    // The flag is set first and never reset, so onShown() runs at most once per
                    // instance.
                    activatedOnce = true;
                    if (Util.isLinux()) {
                        // apply the bounds again once the window is shown on Linux
                        setBounds(getFrameBounds(true));
                    }
                    onShown();
                }
            }
        });
    }

    protected void setupAccelerators() {
        // Passes the cancel button and this listener to ActionBindings with the Escape key.
        ActionBindings.bindAction(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, cancelButton, (JComponent) getContentPane(), this, KeyEvent.VK_ESCAPE, 0);
    }

    protected JPanel createButtonPanel() {
        // hidemode 3 drops invisible buttons from the layout, the tags let MigLayout order help,
        // OK and Cancel, and "sgy buttons" gives them a shared height.
        JPanel panel = new JPanel(new MigLayout("insets 0, hidemode 3", "[grow]", "[nogrid]"));
        if (helpButton != null) {
            panel.add(helpButton, "tag left, h " + ButtonSizes.HEIGHT + "!, sgy buttons");
        }
        // Extra buttons are added before OK and Cancel.
        addExtraButtons(panel);
        panel.add(okButton, "tag ok, sgy buttons");
        panel.add(cancelButton, "tag cancel, sgy buttons");
        return panel;
    }

    protected void addExtraButtons(JPanel panel) {
    }

    protected void doCancel() {
        // The flag is set before setVisible(false) exits the modal loop, so the resumed caller
        // sees the result.
        canceled = true;
        setVisible(false);
    }

    protected void doOk() {
        canceled = false;
        setVisible(false);
    }
}
