package com.install4j.extensions.pdf;

import com.install4j.api.beans.ExternalFile;
import com.install4j.api.formcomponents.AbstractFormComponent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Displays a PDF file. The viewer itself belongs to the installer runtime; outside it the
 * component shows the name of the file.
 */
public class PdfComponent extends AbstractFormComponent {
    private ExternalFile pdfFile;

    public ExternalFile getPdfFile() {
        return pdfFile;
    }

    public void setPdfFile(ExternalFile pdfFile) {
        this.pdfFile = pdfFile;
    }

    @Override
    public boolean isFillCenterVertical() {
        return true;
    }

    @Override
    public JComponent createCenterComponent() {
        return new JLabel(pdfFile == null ? "" : pdfFile.getPath(), SwingConstants.CENTER);
    }
}
