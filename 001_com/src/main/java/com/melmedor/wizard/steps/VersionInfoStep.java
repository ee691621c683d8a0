/*
 * Wizard variant of the shared version info page that supplies its own page ID and the file
 * version help, which gives a dotted example of up to four numbers.
 */
package com.melmedor.wizard.steps;

import com.melmedor.ui.config.VersionInfoPage;
import com.melmedor.wizard.WizardFrame;

/**
 * The exe maker's version info page.
 */
public class VersionInfoStep extends VersionInfoPage {
    private static final String PAGE_ID = VersionInfoStep.class.getName();

    public VersionInfoStep(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    protected String getFileVersionHelp() {
        return "The file version is composed of up to 4 numbers, separated by dots, such as <tt>1.2.0.7</tt>.";
    }
}
