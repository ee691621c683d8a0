package com.install4j.config.beans;

import com.melmedor.config.TransformableConfig;

import java.io.File;
import java.util.List;

/**
 * A config that holds form components: a form screen or a style. The defaults hand path
 * relocation, bean release and root changes on to the form components.
 */
public interface ComponentHolder {
    List<BeanConfig> getFormComponentConfigs();

    void setFormComponentConfigs(List<BeanConfig> formComponentConfigs);

    default boolean makeAllPathsRelative(File oldRoot, File newRoot) {
        boolean changed = false;
        for (BeanConfig formComponentConfig : getFormComponentConfigs()) {
            changed |= formComponentConfig.makeAllPathsRelative(oldRoot, newRoot);
        }
        return changed;
    }

    default boolean releaseBeanInstance(boolean child) {
        boolean released = false;
        for (BeanConfig formComponentConfig : getFormComponentConfigs()) {
            released |= formComponentConfig.releaseBeanInstance(child);
        }
        return released;
    }

    default void setRoot(TransformableConfig root, boolean onlyChildren) {
        for (BeanConfig formComponentConfig : getFormComponentConfigs()) {
            formComponentConfig.setRoot(root, onlyChildren);
        }
    }
}
