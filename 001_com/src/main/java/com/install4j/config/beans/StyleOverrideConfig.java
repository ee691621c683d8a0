/*
 * Stores an enabled flag and a private copy of one style config for a component. The copy reads
 * its root changes from this object and is written as a child element.
 */
package com.install4j.config.beans;

import com.melmedor.config.TransformableConfig;
import com.install4j.config.ComponentConfig;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class StyleOverrideConfig extends ComponentConfig {

  public static final String STYLE_OVERRIDE_TAG = "styleOverride";
  public static final String ENABLED_KEY = "enabled";

  private static final boolean DEFAULT_ENABLED = false;

  private boolean enabled = DEFAULT_ENABLED;
  private BeanConfig styleConfig;

  public StyleOverrideConfig(TransformableConfig configContext) {
    super(configContext, STYLE_OVERRIDE_TAG);
  }

  @Override
  public void setRoot(TransformableConfig root, boolean force) {
    super.setRoot(root, force);

    // The root is passed on to the held copy, which has no owner of its own.
    if (styleConfig != null) {
      styleConfig.setRoot(root, force);
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    recordChange(ENABLED_KEY, this.enabled, enabled);
    this.enabled = enabled;
  }

  public BeanConfig getStyleConfig() {
    return styleConfig;
  }

  public void setStyleConfig(StyleSource styleSource) {
    BeanConfig styleConfig = styleSource.getConfig();
    // A new copy is made only when none is held or the bean class differs, so repeated calls with
    // the same kind keep the current copy and its edits. The copy's child components are replaced
    // by an empty list.
    if (this.styleConfig == null || !this.styleConfig.getBeanClassName().equals(styleConfig.getBeanClassName())) {
      this.styleConfig = styleConfig.copy();
      if (this.styleConfig instanceof ComponentHolder) {
        ((ComponentHolder) this.styleConfig).setFormComponentConfigs(new ArrayList<>());
      }
    }
  }

  @Override
  protected void readElement(Element element) {
    super.readElement(element);

    enabled = readBoolean(element, ENABLED_KEY, enabled);
    List<?> children = element.getChildren();
    if (!children.isEmpty()) {
      // Only the first child element is read as the style config. Later children are ignored, and
      // with no children the current config is kept.
      styleConfig = ComponentHolder.readFormComponentBean((Element) children.getFirst(), getProjectConfig());
    }
  }

  @Override
  protected void writeElement(Element element) {
    super.writeElement(element);

    writeBoolean(element, ENABLED_KEY, enabled, DEFAULT_ENABLED);
    if (styleConfig != null) {
      styleConfig.writeTo(element);
    }
  }
}
