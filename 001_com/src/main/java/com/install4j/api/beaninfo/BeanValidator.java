package com.install4j.api.beaninfo;

import com.install4j.api.beans.Bean;

/**
 * Validates a bean when the user leaves its editor or builds the project.
 */
public interface BeanValidator {
    void validateBean(Bean bean) throws BeanValidationException;
}
