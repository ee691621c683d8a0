/*
 * Provides a shared notice text about compression methods and a helper that adds the
 * accept-all-certificates property to any action BeanInfo.
 */
package com.install4j.runtime.beans.actions;

import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.actions.files.ZipMethod;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.Localizable;

public class ActionUtil {
    @Localizable
    public static final String COMPRESSION_METHOD_NOTICE = " To compress files, select \"" + ZipMethod.DEFLATED + "\", to store files without compression, select \"" + ZipMethod.STORED + "\".";

    public static final String PROPERTY_ACCEPT_ALL_CERTIFICATES = "acceptAllCertificates";
    /**
     * Adds the property under the error handling category, using the BeanInfo's own bean class, so
     * the action class must have this property.
     */
    public static void addAcceptAllCertificatesProperty(Install4JBeanInfo beanInfo) {
        beanInfo.addPropertyDescriptor(BeanInfoUtil.categoryErrorHandling(Install4JPropertyDescriptor.create(PROPERTY_ACCEPT_ALL_CERTIFICATES, beanInfo.getBeanClass(), "Accept all SSL certificates", "If the protocol of the URL starts with \"https\" and this property is selected, the SSL certificate will not be checked for validity. This is only recommended for testing purposes when working with self-signed certificates.")));
    }
}
