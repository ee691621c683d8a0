package com.welneria.internal.wizard;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A step page of a wizard dialog, known by its name.
 */
public abstract class WizardStep extends JPanel {
    private final Object wizard;

    protected WizardStep(Object wizard, String name) {
        super(new BorderLayout());
        this.wizard = wizard;
        setName(name);
    }

    public Object getWizard() {
        return wizard;
    }

    /** Loads the page from the edited data; hook for subclasses. */
    public void onRefresh() {
    }

    /** Writes the page's input back; hook for subclasses. */
    public void applyChanges() {
    }

    /** Updates enabled states after a change; hook for subclasses. */
    public void updateState() {
    }

    /** Whether the wizard may go on from this step. */
    public boolean canAdvance() {
        return true;
    }

    public Window getDialogParent() {
        return SwingUtilities.getWindowAncestor(this);
    }
}
