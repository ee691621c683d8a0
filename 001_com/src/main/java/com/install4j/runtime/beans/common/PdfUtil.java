/*
 * Shared setup for beans that display a PDF file. addCommonProperties raises the bean's minimum
 * Java version to 11 and adds a files-only "pdfFile" property, with the "externalOrInternal"
 * context, under the "PDF" category. validateBean requires that property to be non-empty. A bean
 * info that calls addCommonProperties should also call validateBean, because validation looks the
 * property up by the same name.
 */
package com.install4j.runtime.beans.common;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;

public class PdfUtil {

    public static final String PROPERTY_PDF_FILE = "pdfFile";
    public static final String CATEGORY_PDF = "PDF";

    private PdfUtil() {
    }

    /**
     * Passed as the string "11", which is the Java version recorded on the bean info.
     */
    public static void setMinimumJavaVersion(Install4JBeanInfo beanInfo) {
        beanInfo.setMinimumJavaVersion("11");
    }

    public static void addCommonProperties(Install4JBeanInfo beanInfo) {
        setMinimumJavaVersion(beanInfo);

        beanInfo.addPropertyDescriptor(categoryPdf(FilePropertyDescriptor.create(
                PROPERTY_PDF_FILE, beanInfo.getBeanClass(), "PDF file",
                "The PDF file that should be displayed.", FileSelectionMode.FILES_ONLY, "externalOrInternal")));
    }

    private static Install4JPropertyDescriptor categoryPdf(Install4JPropertyDescriptor descriptor) {
        return descriptor.setPropertyCategory(CATEGORY_PDF);
    }

    public static void validateBean(Install4JBeanInfo beanInfo, Bean bean) throws BeanValidationException {
        beanInfo.checkNotEmpty(PROPERTY_PDF_FILE, bean);
    }

}
