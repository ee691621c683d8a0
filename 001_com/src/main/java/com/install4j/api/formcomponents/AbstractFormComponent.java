/*
 * Base for form components that stores the context and form environment handed to the setters, so
 * subclasses can reach them through the getters. It supplies defaults for the leading component,
 * the fill behaviour and initialization, and leaves createCenterComponent to subclasses.
 */
package com.install4j.api.formcomponents;

import com.install4j.api.beans.AbstractBean;
import com.install4j.api.context.Context;

import javax.swing.JComponent;

/**
 * Base of form components: keeps the context and the form environment and has no leading
 * component.
 */
public abstract class AbstractFormComponent extends AbstractBean implements FormComponent {
    private Context context;
    private FormEnvironment formEnvironment;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void setFormEnvironment(FormEnvironment formEnvironment) {
        this.formEnvironment = formEnvironment;
    }

    @Override
    public FormEnvironment getFormEnvironment() {
        return formEnvironment;
    }

    /**
     * Null means the component has no leading component beside its center component.
     */
    @Override
    public JComponent createLeftComponent() {
        return null;
    }

    /**
     * By default the center component stretches across the width but keeps its own height.
     */
    @Override
    public boolean isFillCenterHorizontal() {
        return true;
    }

    @Override
    public boolean isFillCenterVertical() {
        return false;
    }

    /**
     * Does nothing; subclasses override it for their own setup.
     */
    @Override
    public void initialize() {
    }
}
