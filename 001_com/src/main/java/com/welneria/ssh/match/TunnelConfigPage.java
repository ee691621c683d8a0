package com.welneria.ssh.match;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.ErrorHandler;
import com.welneria.internal.wizard.WizardPage;
import com.welneria.ssh.config.TunnelConfig;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;

/**
 * A base class for the various wizard pages that are involved in configuring a tunnel.
 */
public abstract class TunnelConfigPage extends WizardPage implements ErrorHandler {
    public TunnelConfigPage(final SshTunnelWizard wizard, final String pageId) {
        super(wizard, pageId);
    }

    /**
     * The owning configurator.
     *
     * @return access to the wizard
     */
    protected SshTunnelWizard getConfig() {
        // Holds because the constructor only accepts an SshTunnelWizard.
        return (SshTunnelWizard) getWizard();
    }

    /**
     * Loads the component from the model.
     *
     * @param entry the model to work with
     */
    protected abstract void populate(final TunnelConfig entry);

    /**
     * Tries to safe the changes to the model
     *
     * @param entry the model to set
     */
    protected abstract void applyTo(final TunnelConfig entry);

    /**
     * Saves the changed configuration to the model.
     *
     * @return {@code true} to allow moving to the next wizard page
     */
    @Override
    public boolean apply() {
        final TunnelConfig model = getConfig().getConfig();
        // With no model there is nothing to write to, but the page still lets the wizard move on.
        if (model != null) {
            applyTo(model);
        }
        // Always true, so apply never blocks navigation; validation has to happen before this.
        return true;
    }

    @Override
    public void invalidData(@Nls String msg, JComponent field) {
        AppServices.getInstance().showMessage(this, msg, null, 2);
        // The field must not be null; it gets the focus after the message has been shown.
        field.requestFocus();
    }

    /**
     * Reports whether the wizard has a custom finish, in which case the exit host fields are shown as well.
     *
     * @return flag of the wizard
     */
    protected boolean isConfigured() {
        // Pages use this to decide whether the exit host panel is added, loaded, saved and
        // validated.
        return getConfig().isCustomFinish();
    }
}
