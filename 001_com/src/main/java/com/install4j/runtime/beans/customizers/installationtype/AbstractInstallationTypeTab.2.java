/*
 * Base panel for one tab of the installation type dialog. Each tab reads and writes the dialog's
 * shared config, and the constructor runs the three setup hooks in a fixed order.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.install4j.frontend.MainFrame;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;

import javax.swing.JPanel;

public abstract class AbstractInstallationTypeTab extends JPanel {
    private InstallationTypeDialog dialog;

    protected AbstractInstallationTypeTab(InstallationTypeDialog dialog) {
        this.dialog = dialog;
        // The hooks run inside the super constructor. A subclass field assigned in them must not
        // have an initializer, because the initializer would run afterwards and reset it.
        setupControls();
        setupComponent();
        setupEventHandlers();
    }

    protected void setupControls() {
    }

    protected void setupComponent() {
    }

    protected void setupEventHandlers() {
    }

    protected InstallationTypeConfig getConfig() {
        return dialog.getConfig();
    }

    protected MainFrame getFrame() {
        return dialog.getCustomizer().getFrame();
    }

    public abstract void initConfig();

    public abstract boolean synchronizeConfig();
}
