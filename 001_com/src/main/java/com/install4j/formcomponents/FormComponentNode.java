/*
 * Property panel for group configs. It treats every bean it wraps as a GroupConfig, and after the
 * inherited properties load it appends the external-parametrization entries for that group.
 */
package com.install4j.formcomponents;

import com.install4j.beans.propertypanel.GroupStyleOptionsBase;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.GroupConfig;

import java.util.List;

public class FormComponentNode extends GroupStyleOptionsBase {
    public FormComponentNode(FormComponentsPanel2 fcPanel) {
        super(fcPanel);
    }

    protected GroupConfig getFormComponentConfig(BeanConfig bean) {
        // Unchecked cast; a bean that is not a GroupConfig throws ClassCastException here.
        return (GroupConfig) bean;
    }

    @Override
    protected void onPropertiesLoaded(List properties) {
        super.onPropertiesLoaded(properties);
        ExternalParametrizationProperties.addExternalParametrizationProperties(properties, ((GroupConfig) getBean()).getExternalParametrization(),
                getPanel(), this);
    }

    private FormComponentsPanel2 getPanel() {
        // Assumes the context is the FormComponentsPanel2 that was passed to the constructor.
        return (FormComponentsPanel2) getContext();
    }

    @Override
    protected BeanConfig wrapConfig(BeanConfig bean) {
        return getFormComponentConfig(bean);
    }
}
