package com.welneria.internal.wizard;

import com.welneria.internal.gui.Messages2;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * A screen of a wizard dialog with its own navigation buttons; the content comes from subclasses
 * in createComponents.
 */
public abstract class AbstractWizardScreen extends JPanel {
    private final WizardDialog wizardDialog;
    private final String screenId;
    protected JButton backButton;
    protected JButton nextButton;
    protected JButton finishButton;
    protected JButton cancelButton;

    protected AbstractWizardScreen(WizardDialog wizardDialog, String screenId) {
        super(new BorderLayout());
        this.wizardDialog = wizardDialog;
        this.screenId = screenId;
        createComponents();
        JPanel buttons = new JPanel(new MigLayout("insets dialog", "[grow][][][][]"));
        buttons.add(new JPanel(), "growx");
        buttons.add(backButton, "sg nav");
        buttons.add(nextButton, "sg nav");
        buttons.add(finishButton, "sg nav, hidemode 3");
        buttons.add(cancelButton, "sg nav, gapleft unrel");
        add(buttons, BorderLayout.SOUTH);
    }

    public WizardDialog getWizardDialog() {
        return wizardDialog;
    }

    public String getScreenId() {
        return screenId;
    }

    /** Creates the navigation buttons; subclasses add their content. */
    protected void createComponents() {
        backButton = new JButton(Messages2.getString("back.action"));
        nextButton = new JButton(Messages2.getString("next.action"));
        finishButton = new JButton(Messages2.getString("finish.action"));
        cancelButton = new JButton(Messages2.getString("cancel.action"));
        backButton.addActionListener(e -> wizardDialog.goBack());
        nextButton.addActionListener(e -> wizardDialog.goNext());
        finishButton.addActionListener(e -> wizardDialog.finishWizard());
        cancelButton.addActionListener(e -> onCancel());
    }

    /** The screen is shown; hook for subclasses. */
    public void activate() {
    }

    protected void onCancel() {
        wizardDialog.cancelWizard();
    }

    public Window getDialogParent() {
        return SwingUtilities.getWindowAncestor(this);
    }
}
