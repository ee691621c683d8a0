/*
 * Routes the dialog's step registration to createSections and its page creation to
 * initializeSections, which does nothing unless overridden.
 */
package com.welneria.internal.wizard;

import java.awt.Window;

/**
 * A wizard of sections: createSections names them, initializeSections adds their pages.
 */
public abstract class NavigationPage extends WizardDialog {
    protected NavigationPage(Window owner, String title) {
        super(owner, title);
    }

    protected abstract void createSections();

    protected void initializeSections() {
    }

    @Override
    protected void registerSteps() {
        createSections();
    }

    @Override
    protected void createScreens() {
        initializeSections();
    }

    protected void addSection(String id, String title) {
        addStep(id, title);
    }

    /**
     * Keyed by the page's own id; Next and Back reach it only when that id matches a section id.
     */
    protected void addChild(WizardPage page) {
        addPage(page);
    }
}
