package com.install4j.api.formcomponents;

import com.install4j.api.beans.Bean;
import com.install4j.api.context.Context;

import javax.swing.JComponent;

/**
 * A component on a form screen: an optional leading component and a center component.
 */
public interface FormComponent extends Bean {
    void setContext(Context context);

    void setFormEnvironment(FormEnvironment formEnvironment);

    FormEnvironment getFormEnvironment();

    JComponent createLeftComponent();

    JComponent createCenterComponent();

    boolean isFillCenterHorizontal();

    boolean isFillCenterVertical();

    void initialize();
}
