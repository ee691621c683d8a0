/*
 * Declares the properties shared by actions that wait for a connection: a timeout in seconds and a
 * flag for indeterminate progress. The constructor fixes the category to "HTTP and network",
 * passes true for hidden and false for dontSave, and gives no alternative version. It then
 * registers the common properties right away.
 */
package com.install4j.runtime.beans.actions.net;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.welneria.internal.d.i;

@BeanInfo
public abstract class AbstractWaitForConnectionActionBeanInfo extends SystemActionBeanInfo {
    private static final String PROPERTY_TIMEOUT = "timeout";
    private static final String PROPERTY_INDETERMINATE_PROGRESS = "indeterminateProgress";

    /**
     * addCommonProperties is overridable and runs inside this constructor, before any subclass
     * field initializers.
     */
    protected AbstractWaitForConnectionActionBeanInfo(String displayName, @i String shortDescription, Class<? extends AbstractWaitForConnectionAction> beanClass) {
        super(displayName, shortDescription, "HTTP and network", true, false, null, beanClass);
        addCommonProperties();
    }

    protected void addCommonProperties() {
        // A timeout of 0 or below means wait without limit, so 0 and -5 behave the same.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_TIMEOUT, getBeanClass(), "Timeout", "The timeout in seconds. After this timeout, the action will give up waiting for the HTTP port and fail. A timeout of 0 or a negative value means that the action will wait indefinitely for the HTTP port."));

        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_INDETERMINATE_PROGRESS, getBeanClass(), "Set indeterminate progress", "If selected, the progress bar will be set to " +
                "indeterminate mode while the action is running. Note that this only has an effect if a progress bar is available on the current screen."));
    }
}
