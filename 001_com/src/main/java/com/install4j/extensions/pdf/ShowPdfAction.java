package com.install4j.extensions.pdf;

import com.install4j.api.actions.AbstractInstallAction;

/**
 * Shows a PDF file in a dialog.
 */
public class ShowPdfAction extends AbstractInstallAction {
    private String dialogTitle = "";

    public String getDialogTitle() {
        return replaceVariables(dialogTitle);
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }
}
