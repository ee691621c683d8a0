/*
 * Holds the settings of an install action that shows a PDF file in a dialog: the external PDF file
 * and the dialog title.
 */
package com.install4j.extensions.pdf;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.beans.ExternalFile;

/**
 * Shows a PDF file in a dialog.
 */
public class ShowPdfAction extends AbstractInstallAction {
    private ExternalFile pdfFile;
    private String dialogTitle = "";

    public ExternalFile getPdfFile() {
        return pdfFile;
    }

    public void setPdfFile(ExternalFile pdfFile) {
        this.pdfFile = pdfFile;
    }

    public String getDialogTitle() {
        // Variables in the stored title are replaced on each read, so the setter keeps the raw
        // text.
        return replaceVariables(dialogTitle);
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }
}
