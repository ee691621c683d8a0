/*
 * Abstract base for system screens that carry form components and may carry actions. Because it
 * implements ActionsInitializer and FormComponentsInitializer, SystemScreenBeanInfo.init registers
 * each instance under both bean descriptor keys. Both constructors pass their arguments straight
 * through, one with a customizer class and one without. By default no action configs are created;
 * subclasses can override createActionConfigs to supply them.
 */
package com.install4j.runtime.beans.screens;

import com.install4j.api.screens.Screen;
import com.install4j.config.ProjectConfig;
import com.install4j.config.actions.ActionsInitializer;
import com.install4j.config.actions.FormComponentsInitializer;
import com.install4j.config.beans.BeanConfig;
import com.welneria.internal.annotations.NullableArg;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SystemFormScreenBeanInfo extends SystemScreenBeanInfo implements ActionsInitializer, FormComponentsInitializer {

    protected SystemFormScreenBeanInfo(String displayName, @NullableArg String shortDescription, String category,
                                       boolean configurableInFileAssociations, boolean canBeReferencedByName,
                                       Integer sortKey, Class<? extends Screen> beanClass, Class customizerClass) {
        super(displayName, shortDescription, category, configurableInFileAssociations, canBeReferencedByName, sortKey, beanClass, customizerClass);
    }

    protected SystemFormScreenBeanInfo(String displayName, @NullableArg String shortDescription, String category,
                                       boolean configurableInFileAssociations, boolean canBeReferencedByName,
                                       Integer sortKey, Class<? extends Screen> beanClass) {
        super(displayName, shortDescription, category, configurableInFileAssociations, canBeReferencedByName, sortKey, beanClass);
    }

    @Override
    @NotNull
    public List<BeanConfig> createActionConfigs(ProjectConfig projectConfig, List<BeanConfig> currentActionConfigs) {
        // Returns an immutable empty list and ignores both arguments, so callers must not add to
        // the result.
        return Collections.emptyList();
    }
}
