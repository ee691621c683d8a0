/*
 * Tells the shared property panel that it edits widget style beans, and narrows each config it
 * shows to WidgetStyleConfig.
 */
package com.install4j.gui.concepts.beans.widgetstyle;

import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.WidgetStyleConfig;
import com.install4j.gui.beantree.AbstractBeanTablePanel;
import com.install4j.beans.propertypanel.BeanPanel;

/**
 * Property panel for one WidgetStyleConfig. wrapConfig casts, so passing any other BeanConfig type
 * throws ClassCastException.
 */
public class WidgetStyleEditor extends BeanPanel {

    public WidgetStyleEditor(AbstractBeanTablePanel beanTablePanel) {
        super(beanTablePanel);
    }

    @Override
    public ConfigType getRootConfig() {
        // Selects the WIDGET_STYLE config type, which WidgetStyleStep also uses as its list panel
        // mode.
        return ConfigType.WIDGET_STYLE;
    }

    protected WidgetStyleConfig asWidgetStyle(BeanConfig beanConfig) {
        return (WidgetStyleConfig) beanConfig;
    }

    @Override
    protected BeanConfig wrapConfig(BeanConfig config) {
        // Returns the same object, only narrowed by asWidgetStyle.
        return asWidgetStyle(config);
    }
}
