/*
 * Base for the tabs of the installation type dialog: the constructor stores the dialog and runs
 * the three setup hooks in order, and subclasses then load a config with initConfig and write it
 * back with synchronizeConfig.
 */
package com.install4j.runtime.beans.customizers.installationtype;

import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;
import com.install4j.ui.MainFrame;

import javax.swing.JPanel;

public abstract class AbstractInstallationTypeTab extends JPanel {
    private InstallationTypeDialog dialog;

    /**
     * The dialog is stored before the hooks run so getConfig and getFrame work inside them; the
     * hooks run before subclass field initializers, so subclass fields must not have initializers.
     */
    protected AbstractInstallationTypeTab(InstallationTypeDialog dialog) {
        this.dialog = dialog;
        setupControls();
        setupComponent();
        setupEventHandlers();
    }

    public abstract void initConfig();

    /**
     * @return True if the config was modified otherwise false
     */
    public abstract boolean synchronizeConfig();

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

}
