/*
 * Describes the action that opens a PDF in a separate viewer window. It reuses the PDF properties
 * and checks from PdfUtil and adds a dialog title property that validation requires to be
 * non-empty.
 */
package com.install4j.extensions.pdf;

import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.PdfUtil;

@BeanInfo
public class ShowPdfActionBeanInfo extends ActionBeanInfo implements BeanValidator {
    /**
     * Shared by the descriptor and by validateBean so that both refer to the same property key.
     */
    private static final String DIALOG_TITLE_PROPERTY = "dialogTitle";

    public ShowPdfActionBeanInfo() {
        super("Open PDF viewer",
                "Displays a PDF file in a cross-platform PDF viewer. A separate window will be opened.",
                "Final options",
                true,
                false,
                null,
                ShowPdfAction.class);

        PdfUtil.addCommonProperties(this);
        addPropertyDescriptor(Install4JPropertyDescriptor.create(DIALOG_TITLE_PROPERTY, getBeanClass(), "Dialog title", "The title of the PDF viewer dialog."));
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        PdfUtil.validateBean(this, bean);
        // Runs after the shared PDF checks, so if those throw, the missing-title error is not
        // reached.
        checkNotEmpty(DIALOG_TITLE_PROPERTY, bean);
    }

}
