package com.install4j.runtime.beans.widgets;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;

/**
 * Bean info of widget styles whose components can have their own background color while focused.
 */
public abstract class AbstractFocusedBackgroundWidgetStyleBeanInfo extends WidgetStyleBeanInfo {
    private static final String PROPERTY_FOCUSED_BACKGROUND_COLOR = "focusedBackgroundColor";

    protected AbstractFocusedBackgroundWidgetStyleBeanInfo(Class<? extends WidgetStyle> clazz) {
        super(clazz);
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_FOCUSED_BACKGROUND_COLOR, getBeanClass(), "Focused background color",
                "The background color of the " + getComponentName() + " while it has the keyboard focus." + COLOR_DEFAULT_NOTICE, "widgetStyle"));
    }
}
