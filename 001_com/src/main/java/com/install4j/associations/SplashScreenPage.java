/*
 * Reuses the inherited text-lines step for the splash screen and supplies a description explaining
 * that the status line can be updated at runtime through the launcher API's writeMessage call.
 */
package com.install4j.associations;

import com.melmedor.wizard.steps.TextLinesPage;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import org.jetbrains.annotations.NotNull;

public class SplashScreenPage extends TextLinesPage {

    public SplashScreenPage(LauncherWizard wizard) {
        super(wizard);
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "The status line on the splash screen can be dynamically updated" +
                " with the <a href=\"install4j.api.launcher\">launcher client API</a> by calling <tt>SplashScreen.</tt><tt>writeMessage(...)</tt>.";
    }
}
