package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.formcomponents.FormEnvironment;

/**
 * A bean that needs the form environment of the form it is placed on.
 */
public interface FormEnvironmentContainer {
    FormEnvironment getFormEnvironment();

    void setFormEnvironment(FormEnvironment formEnvironment);
}
