package com.install4j.config.beans;

import com.melmedor.config.TransformableConfig;
import com.install4j.api.beans.VisualContainerBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * A config that holds form components: a form screen or a style. The defaults hand path
 * relocation, bean release and root changes on to the form components.
 */
public interface ComponentHolder {
    String FORM_COMPONENTS_TAG = "formComponents";

    /**
     * Reads one form component or group from its element, or null for an unknown element.
     */
    static BeanConfig readFormComponentBean(Element element, TransformableConfig root) {
        BeanConfig config = ActionItem.createMember(element.getName(), root);
        if (config != null) {
            config.readFrom(element);
        }
        return config;
    }

    TransformableConfig getRoot();
    String getId();
    String getStyleId();
    List<BeanConfig> getFormComponentConfigs();

    /** The bean that shows the form components (a screen or a style). */
    VisualContainerBean getVisualContainerBean();

    void setFormComponentConfigs(List<BeanConfig> formComponentConfigs);

    /**
     * Replaces the form components with those below the "formComponents" element and returns that
     * element; without it the form components stay and null is returned.
     */
    default Element readFormComponentConfigs(Element element) {
        Element componentsElement = element.getChild(FORM_COMPONENTS_TAG);
        if (componentsElement != null) {
            List<BeanConfig> configs = new ArrayList<>();
            for (Element child : componentsElement.getChildren()) {
                BeanConfig config = readFormComponentBean(child, getRoot());
                if (config != null) {
                    configs.add(config);
                }
            }
            setFormComponentConfigs(configs);
        }
        return componentsElement;
    }

    default void saveFormComponentConfigs(Element element) {
        Element componentsElement = new Element(FORM_COMPONENTS_TAG);
        for (BeanConfig config : getFormComponentConfigs()) {
            config.writeTo(componentsElement);
        }
        element.addContent(componentsElement);
    }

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
