/*
 * Base bean info for widget style descriptors. The constructor passes Install4JBeanInfo empty name
 * and description strings plus the style class. addInsetsProperty registers an insets property in
 * the widgetStyle category, and its description embeds getComponentName, so a subclass can
 * override that name to change the text. getDefaultsNotice supplies an HTML paragraph about
 * falling back to the Defaults category.
 */
package com.install4j.runtime.beans.widgets;

import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.welneria.internal.d.Internal;

import org.jetbrains.annotations.NotNull;

public class WidgetStyleBeanInfo extends Install4JBeanInfo {
    public static final String PROPERTY_INSETS = "insets";

    /**
     * Starts with a space so it can be appended straight after a sentence in a color property
     * description.
     */
    protected static final String COLOR_DEFAULT_NOTICE = " Select \"None\" in the drop-down or enter the empty string to use the default color.";

    protected WidgetStyleBeanInfo(Class<? extends WidgetStyle> clazz) {
        super("", "", null, true, false, null, clazz);
    }

    protected void addInsetsProperty() {
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_INSETS, getBeanClass(), "Inner margin", "The inner margin of the " + getComponentName() + ". The format is top;left;bottom;right, use the drop-down button at the right side to show the insets editor.", "widgetStyle"));
    }

    @NotNull
    protected String getComponentName() {
        return "component";
    }

    @Internal
    protected String getDefaultsNotice() {
        return "<p>If this value is not set, the fallback value from the \"Defaults\" category is used.</p>";
    }
}
