package com.welneria.ssh.match;

import com.welneria.internal.gui.Messages2;

/**
 * Base class for wizard pages whose OK action validates the input before it is applied.
 */
public abstract class ConfigDialogPage extends TunnelConfigPage {
    /**
     * Takes only the wizard type, which guarantees the cast in getConfig.
     */
    protected ConfigDialogPage(SshTunnelWizard wizard, String pageId) {
        super(wizard, pageId);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        nextButton.setEnabled(false);
        finishButton.setText(Messages2.message("ok.action"));
    }

    @Override
    protected void doOk() {
        // OK runs the inherited action only when validatePage accepts the input; on failure the
        // page stays open.
        if (validatePage()) {
            super.doOk();
        }
    }
}
