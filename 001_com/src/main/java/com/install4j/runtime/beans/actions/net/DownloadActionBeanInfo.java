/*
 * Adds a "show error message" flag, in the error handling category, to the HTTP request properties
 * of download actions. The flag is registered only after the superclass constructor returns, so it
 * comes after the URL and the request headers in registration order.
 */
package com.install4j.runtime.beans.actions.net;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.d.i;

/**
 * Bean info for download actions.
 */
@BeanInfo
public abstract class DownloadActionBeanInfo extends AbstractHttpRequestActionBeanInfo {
    private static final String PROPERTY_SHOW_ERROR = "showError";


    protected DownloadActionBeanInfo(String displayName, @i String shortDescription, String category, boolean hidden, boolean dontSave, Integer alternativeVersion, Class<? extends DownloadAction> beanClass) {
        super(displayName, shortDescription, category, hidden, dontSave, alternativeVersion, beanClass);

        addPropertyDescriptor(BeanInfoUtil.categoryErrorHandling( Install4JPropertyDescriptor.create(PROPERTY_SHOW_ERROR, getBeanClass(),
                "Show error message", "Show a default error message if the download fails.")));

    }
}
