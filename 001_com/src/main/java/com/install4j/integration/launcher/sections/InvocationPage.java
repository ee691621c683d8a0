/*
 * Base class for the integration wizard pages. It returns the owning wizard typed as JavaCallPage,
 * asks for confirmation before cancelling, and hides the finish button by default so that a
 * subclass can show it again.
 */
package com.install4j.integration.launcher.sections;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.wizard.WizardPage;
import com.install4j.api.Util;
import com.install4j.integration.launcher.JavaCallPage;
import com.install4j.Dialogs;

import javax.swing.JOptionPane;

public abstract class InvocationPage extends WizardPage {

    protected InvocationPage(JavaCallPage wizard, String pageName) {
        super(wizard, pageName);
    }

    public JavaCallPage getCallWizard() {
        // The constructor accepts only a JavaCallPage as the wizard, which is the type this cast
        // expects.
        return (JavaCallPage) getWizard();
    }

    @Override
    protected void confirmCancel() {
        // Only an explicit YES counts as confirmation. NO, or any other result of the dialog,
        // leaves the wizard open.
        boolean cancelWizard = Dialogs.showEnumDialog(getDialogParent(), "Confirm cancel", "Do you really want to quit the integration wizard?", Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE) == Answer.YES;

        if (cancelWizard) {

            if (Util.isMacOS()) {
                // short pause on macOS before the wizard is closed
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    // go on
                }
            }

            // This is reached only after confirmation, so every subclass inherits the prompt.
            super.confirmCancel();
        }
    }

    @Override
    protected void createControls() {
        super.createControls();

        finishButton.setVisible(false);
    }
}
