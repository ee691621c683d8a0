/*
 * Base page for the JRE bundle wizard screens. It hides Finish by default, asks for confirmation
 * before cancelling and gives subclasses typed access to the JreBundleWizard that owns them.
 */
package com.install4j.jrebundle;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.wizard.AbstractWizardScreen;
import com.install4j.Dialogs;
import javax.swing.JOptionPane;

public abstract class WizardScreen extends AbstractWizardScreen {

    public WizardScreen(JreBundleWizard wizard, String screenId) {
        super(wizard, screenId);
    }

    @Override
    protected void onCancel() {
        // Cancellation proceeds only on a YES answer; any other answer keeps the wizard open.
        if (Dialogs.showEnumDialog(getDialogParent(), "Confirm cancel", "Do you really want to quit the JRE bundle wizard?", Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE).isYes()) {
            super.onCancel();
        }
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        // Finish is hidden by default and shown only by screens that call configureAsLastScreen.
        finishButton.setVisible(false);
    }

    protected void configureAsLastScreen() {
        backButton.setVisible(false);
        nextButton.setVisible(false);
        cancelButton.setVisible(false);
        finishButton.setVisible(true);
    }

    protected JreBundleWizard getWizard() {
        // The constructor accepts only a JreBundleWizard, which is the type this cast expects.
        return (JreBundleWizard) getWizardDialog();
    }
}
