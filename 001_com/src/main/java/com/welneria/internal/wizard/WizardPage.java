package com.welneria.internal.wizard;

import com.welneria.internal.gui.Messages2;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A page of a wizard dialog with its own Back, Next, Finish and Cancel buttons. Leaving the page
 * forward applies it (apply); Cancel asks confirmCancel.
 */
public abstract class WizardPage extends JPanel {
    private final Object wizard;
    private final String pageId;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton finishButton;
    protected JButton cancelButton;

    protected WizardPage(Object wizard, String pageId) {
        super(new BorderLayout());
        this.wizard = wizard;
        this.pageId = pageId;
        createControls();
        JPanel buttons = new JPanel(new MigLayout("insets dialog", "[grow][][][][]"));
        buttons.add(new JPanel(), "growx");
        buttons.add(backButton, "sg nav");
        buttons.add(nextButton, "sg nav");
        buttons.add(finishButton, "sg nav, hidemode 3");
        buttons.add(cancelButton, "sg nav, gapleft unrel");
        add(buttons, BorderLayout.SOUTH);
    }

    public Object getWizard() {
        return wizard;
    }

    public String getPageId() {
        return pageId;
    }

    /** Creates the navigation buttons; subclasses may change them afterwards. */
    protected void createControls() {
        backButton = new JButton(Messages2.getString("back.action"));
        nextButton = new JButton(Messages2.getString("next.action"));
        finishButton = new JButton(Messages2.getString("finish.action"));
        cancelButton = new JButton(Messages2.getString("cancel.action"));
        if (wizard instanceof WizardDialog dialog) {
            backButton.addActionListener(e -> dialog.goBack());
            nextButton.addActionListener(e -> dialog.goNext());
            finishButton.addActionListener(e -> dialog.finishWizard());
        }
        cancelButton.addActionListener(e -> confirmCancel());
    }

    /** Cancels the wizard; subclasses ask first. */
    protected void confirmCancel() {
        if (wizard instanceof WizardDialog dialog) {
            dialog.onCancel();
        }
    }

    /** Shows or hides parts of the page after a choice changed; hook for subclasses. */
    public void updateVisibility() {
    }

    /** Fills the page again from the current data; hook for subclasses. */
    public void refreshContent() {
    }

    /** Takes over the page's input; false keeps the wizard on this page. */
    public boolean apply() {
        return true;
    }

    public Window getDialogParent() {
        return SwingUtilities.getWindowAncestor(this);
    }
}
