package com.install4j.config.actions;

import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.BeanConfig;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Given by a screen bean info under the descriptor key "formComponentsInitializer": creates the
 * form components of a new screen, reusing the preexisting ones where it wants to.
 */
public interface FormComponentsInitializer {
    String FORM_COMPONENTS_INITIALIZER_NAME = "formComponentsInitializer";

    @NotNull
    List<BeanConfig> createFormComponentConfigs(ProjectConfig projectConfig, List<BeanConfig> preexistingFormComponentConfigs);
}
