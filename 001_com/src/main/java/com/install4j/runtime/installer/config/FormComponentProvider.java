package com.install4j.runtime.installer.config;

import com.install4j.api.formcomponents.FormComponent;

/**
 * The configuration of a form component on a form: its id and the form component bean.
 */
public interface FormComponentProvider {
    String getId();

    FormComponent getFormComponent();
}
