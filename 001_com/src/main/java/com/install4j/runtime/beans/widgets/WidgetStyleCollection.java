package com.install4j.runtime.beans.widgets;

import com.install4j.api.beans.AbstractBean;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * A named set of widget styles that screens and form components refer to by id.
 */
public class WidgetStyleCollection extends AbstractBean implements SystemLoaded {
    private DefaultsWidgetStyle defaultsWidgetStyle = new DefaultsWidgetStyle();

    public DefaultsWidgetStyle getDefaultsWidgetStyle() {
        return defaultsWidgetStyle;
    }

    public void setDefaultsWidgetStyle(DefaultsWidgetStyle defaultsWidgetStyle) {
        this.defaultsWidgetStyle = defaultsWidgetStyle;
    }
}
