/*
 * Ties a widget style collection bean to the generic bean config. The tag goes to the base
 * constructor, and bean objects come back through a plain cast in toBean.
 */
package com.install4j.config.beans;

import com.melmedor.config.TransformableConfig;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.widgets.WidgetStyleCollection;

/**
 * Configuration wrapping a widget style collection bean, stored under the widgetStyle tag. It
 * reports no parent type.
 */
public class WidgetStyleConfig extends BeanConfig {

  public static final String WIDGET_STYLE_TAG = "widgetStyle";

  public WidgetStyleConfig(TransformableConfig configContext, WidgetStyleCollection widgetStyle) {
    super(configContext, widgetStyle, WIDGET_STYLE_TAG);
  }

  public WidgetStyleConfig(TransformableConfig configContext) {
    super(configContext, WIDGET_STYLE_TAG);
  }

  protected WidgetStyleCollection toWidgetStyle(Object bean) {
    // A non-null object that is not a WidgetStyleCollection fails here with a ClassCastException,
    // while null passes through as null.
    return (WidgetStyleCollection) bean;
  }

  @Override
  public ConfigType getDescriptor() {
    return ConfigType.WIDGET_STYLE;
  }

  @Override
  public ConfigType getDefaultDescriptor() {
    return null;
  }

  @Override
  protected Bean toBean(Object bean) {
    return toWidgetStyle(bean);
  }

}
