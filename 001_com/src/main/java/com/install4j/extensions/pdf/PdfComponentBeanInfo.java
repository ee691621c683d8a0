/*
 * Describes the PDF display form component to the install4j bean system: its name, description,
 * category and bean class. It also adds the property set and validation that it shares with
 * ShowPdfActionBeanInfo through PdfUtil.
 */
package com.install4j.extensions.pdf;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.PdfUtil;
import com.install4j.runtime.beans.formcomponents.SystemFormComponentBeanInfo;

@BeanInfo
public class PdfComponentBeanInfo extends SystemFormComponentBeanInfo implements BeanValidator {
    public PdfComponentBeanInfo() {
        super("PDF display",
                "Displays a PDF file in an embedded cross-platform PDF viewer.",
                "Special selectors and displays",
                null,
                PdfComponent.class);

        PdfUtil.addCommonProperties(this);
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // Validation is fully delegated to PdfUtil, so this component adds no checks of its own.
        PdfUtil.validateBean(this, bean);
    }
}
