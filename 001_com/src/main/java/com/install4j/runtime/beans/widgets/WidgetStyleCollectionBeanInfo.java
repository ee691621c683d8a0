/*
 * Bean info for the widget style collection that is edited as a whole. The constructor sets the
 * display name and an HTML description. It then registers one nested property per widget type,
 * with WidgetStyleCollection as the bean class and each under its own category heading. Last, it
 * sets the category sort order, with Defaults as the only entry and the other categories placed at
 * the bottom.
 */
package com.install4j.runtime.beans.widgets;

import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.BeanInfo;
import com.welneria.internal.d.Internal;

@BeanInfo
public class WidgetStyleCollectionBeanInfo extends Install4JBeanInfo {
    /**
     * Used both as the category of the defaults property and in setCategorySortOrder, so the two
     * always name the same heading.
     */
    @Internal
    public final static String CATEGORY_DEFAULTS = "Defaults";
    /**
     * Each value is the property name that createNested receives together with
     * WidgetStyleCollection.class.
     */
    public static final String PROPERTY_BUTTON_WIDGET_STYLE = "buttonWidgetStyle";
    public static final String PROPERTY_DEFAULTS_WIDGET_STYLE = "defaultsWidgetStyle";
    public static final String PROPERTY_TEXT_COMPONENT_WIDGET_STYLE = "textComponentWidgetStyle";
    public static final String PROPERTY_COMBO_BOX_WIDGET_STYLE = "comboBoxWidgetStyle";
    public static final String PROPERTY_HYPERLINK_WIDGET_STYLE = "hyperlinkWidgetStyle";
    public static final String PROPERTY_LABEL_WIDGET_STYLE = "labelWidgetStyle";
    public static final String PROPERTY_TOGGLE_BUTTON_WIDGET_STYLE = "toggleButtonWidgetStyle";
    public static final String PROPERTY_LIST_WIDGET_STYLE = "listWidgetStyle";
    public static final String PROPERTY_SLIDER_WIDGET_STYLE = "sliderWidgetStyle";
    public static final String PROPERTY_PROGRESS_BAR_WIDGET_STYLE = "progressBarWidgetStyle";
    public static final String PROPERTY_WINDOW_WIDGET_STYLE = "windowWidgetStyle";

    public WidgetStyleCollectionBeanInfo() {
        // The description mixes a plain sentence ending in a newline with an HTML paragraph that
        // points users to the Defaults category.
        super("Widget style",
                "A widget style can be selected for a screen style or for individual form components.\n" +
                        "<p>\n" +
                        "For fonts and colors that are shared among multiple widgets, use the settings in the \"Defaults\" category,\n" +
                        "then override them for specific widget types if needed.\n" +
                        "</p>", null, true, false, null, WidgetStyleCollection.class);

        addPropertyDescriptor(Install4JPropertyDescriptor.createNested(PROPERTY_DEFAULTS_WIDGET_STYLE, CATEGORY_DEFAULTS, getBeanClass()));
        // Apart from Defaults, the category headings are plain literals, because the sort order
        // names only Defaults and every other category falls under the bottom rule set below.
        addPropertyDescriptor(Install4JPropertyDescriptor.createNested(PROPERTY_BUTTON_WIDGET_STYLE, "Buttons", getBeanClass()));
        addPropertyDescriptor(Install4JPropertyDescriptor.createNested(PROPERTY_TEXT_COMPONENT_WIDGET_STYLE, "Text Components", getBeanClass()));
        addPropertyDescriptor(Install4JPropertyDescriptor.createNested(PROPERTY_COMBO_BOX_WIDGET_STYLE, "Drop-Down Lists and Combo Boxes", getBeanClass()));
        addPropertyDescriptor(Install4JPropertyDescriptor.createNested(PROPERTY_HYPERLINK_WIDGET_STYLE, "Hyperlinks", getBeanClass()));
        addPropertyDescriptor(Install4JPropertyDescriptor.createNested(PROPERTY_LABEL_WIDGET_STYLE, "Labels", getBeanClass()));
        addPropertyDescriptor(Install4JPropertyDescriptor.createNested(PROPERTY_TOGGLE_BUTTON_WIDGET_STYLE, "Toggle Buttons", getBeanClass()));
        addPropertyDescriptor(Install4JPropertyDescriptor.createNested(PROPERTY_LIST_WIDGET_STYLE, "Lists and Trees", getBeanClass()));
        addPropertyDescriptor(Install4JPropertyDescriptor.createNested(PROPERTY_SLIDER_WIDGET_STYLE, "Sliders", getBeanClass()));
        addPropertyDescriptor(Install4JPropertyDescriptor.createNested(PROPERTY_PROGRESS_BAR_WIDGET_STYLE, "Progress Bars", getBeanClass()));
        addPropertyDescriptor(Install4JPropertyDescriptor.createNested(PROPERTY_WINDOW_WIDGET_STYLE, "Frames and Dialogs", getBeanClass()));

        setCategorySortOrder(CATEGORY_DEFAULTS);
        // With this flag set, categories not named in the sort order, here all ten widget type
        // categories, go to the bottom, leaving Defaults at the top.
        setCategorySortOrderOtherAtBottom(true);
    }

}
