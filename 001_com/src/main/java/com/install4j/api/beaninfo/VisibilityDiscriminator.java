package com.install4j.api.beaninfo;

import com.install4j.api.beans.Bean;

/**
 * Decides from the bean and the value of the parent property whether a property is shown.
 */
public interface VisibilityDiscriminator {
    boolean isVisible(Bean bean, Object parentValue);
}
