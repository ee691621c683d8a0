package com.install4j.api.beaninfo;

import com.install4j.api.beans.Bean;

/**
 * Initializes a bean right after the user has added it in the IDE.
 */
public interface BeanInitializer {
    void initializeBean(Bean bean);
}
