/*
 * Adapts the inherited single-instance step for launchers. It supplies a note on handling a
 * repeated start through a startup handler, a label saying the session mode is per session on
 * Windows, and an extra note about macOS placed below the inherited content.
 */
package com.install4j.associations;

import com.welneria.internal.gui.MultiLineLabel;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class SingleInstancePage extends com.melmedor.ui.config.SingleInstancePage {

    public SingleInstancePage(LauncherWizard wizard) {
        super(wizard);
    }

    @Override
    @NotNull
    protected String getSingleInstanceNote() {
        return "In the <code>StartupNotification</code> class of the <a href=\"install4j.api.launcher\">install4j launcher API</a>" +
                " you can register a startup handler to receive the command line parameters if the executable was started again" +
                " by the same user. In this way, you can handle file associations with a single application instance.";
    }

    @Override
    @NotNull
    protected String getSessionLabel() {
        return "Per session on Windows";
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = super.createContentPanel();
        MultiLineLabel macNotPossible = new MultiLineLabel("On macOS, only console applications support this configurable single instance mode. Single instance mode for macOS " +
                "GUI applications is handled by the operating system and is active by default.");
        // "newline para" puts the macOS note on a new row after a paragraph gap, below everything
        // the superclass added to the panel.
        panel.add(macNotPossible, "growx, newline para");
        return panel;
    }
}
