/*
 * Configures a style bean that holds child component configs and refers to a widget style, both by
 * id and, after an XML read, by name. The name read from XML is turned into an id through the
 * project's installer GUI config once bean info has loaded and widget styles exist. Only the id is
 * written back. collectOverriddenStyles walks the children, the styles named by nested style
 * containers and the children of bean config containers, and gathers every style source that
 * overrides with a non-empty value.
 */
package com.install4j.config.beans;

import com.melmedor.config.TransformableConfig;
import com.install4j.api.beans.Bean;
import com.install4j.api.beans.VisualContainerBean;
import com.install4j.api.styles.NestedStyleContainer;
import com.install4j.api.styles.Style;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.runtime.installer.config.StyleProvider;

import java.beans.BeanInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class StyleConfig extends BeanConfig<Style> implements ComponentHolder, StyleProvider {

  public static final String STYLE_TAG = "style";

  private static final String WIDGET_STYLE_ID_KEY = "widgetStyleId";
  private static final String WIDGET_STYLE_NAME_KEY = "widgetStyleName";

  public static final String DEFAULT_ID = "";

  /**
   * The style's child component configs, exposed as the holder's form component list.
   */
  private List<BeanConfig> children = new ArrayList<>();
  private String widgetStyleId;
  private String widgetStyleName;

  public StyleConfig(TransformableConfig configContext) {
    super(configContext, STYLE_TAG);
  }

  public StyleConfig(TransformableConfig configContext, Style style) {
    super(configContext, style, STYLE_TAG);
  }

  public String getWidgetStyleId() {
    return widgetStyleId;
  }

  public void setWidgetStyleId(String widgetStyleId) {
    recordChange(WIDGET_STYLE_ID_KEY, this.widgetStyleId, widgetStyleId);
    this.widgetStyleId = widgetStyleId;
  }

  public void resolveWidgetStyleId() {
    // Runs only with a non-empty name and a non-empty widget style list. The name is then cleared
    // whether or not a style with that name was found. An unresolved id stays as it was. With no
    // widget styles yet, the name is kept for a later attempt.
    if (!widgetStyleName.isEmpty()) {
      InstallerGuiConfig registry = getProjectConfig().getInstallerGuiConfig();
      if (!registry.getWidgetStyles().isEmpty()) {
        WidgetStyleConfig styleConfig = registry.findWidgetStyleByName(widgetStyleName);
        if (styleConfig != null) {
          widgetStyleId = styleConfig.getId();
        }
        widgetStyleName = "";
      }
    }
  }

  public void resolveWidgetStyleName() {
    // Looks the id up and copies that widget style's configured name. When no style has the id,
    // the name is left unchanged.
    if (!widgetStyleId.isEmpty()) {
      InstallerGuiConfig registry = getProjectConfig().getInstallerGuiConfig();
      WidgetStyleConfig styleConfig = registry.findWidgetStyleById(widgetStyleId);
      if (styleConfig != null) {
        widgetStyleName = styleConfig.getConfiguredName(false);
      }
    }
  }

  protected Style toStyle(Object bean) {
    return (Style) bean;
  }

  @Override
  public ConfigType getDescriptor() {
    return ConfigType.STYLE;
  }

  @Override
  public ConfigType getDefaultDescriptor() {
    return null;
  }

  @Override
  public List<BeanConfig> getFormComponentConfigs() {
    return children;
  }

  @Override
  public void setFormComponentConfigs(List<BeanConfig> children) {
    this.children = children;
  }

  @Override
  public String getStyleId() {
    // A style config reports no style id of its own.
    return null;
  }

  @Override
  public boolean makeAllPathsRelative(File oldRoot, File newRoot) {
    boolean changed = ComponentHolder.super.makeAllPathsRelative(oldRoot, newRoot);
    // The inherited call sits left of ||, so it always runs after the children were handled.
    return super.makeAllPathsRelative(oldRoot, newRoot) || changed;
  }

  @Override
  public boolean releaseBeanInstance(boolean force) {
    boolean changed = ComponentHolder.super.releaseBeanInstance(force);
    return super.releaseBeanInstance(force) || changed;
  }

  @Override
  public void setRoot(TransformableConfig root, boolean force) {
    super.setRoot(root, force);
    ComponentHolder.super.setRoot(root, force);
  }

  @Override
  protected void readElement(Element element) {
    super.readElement(element);

    // DEFAULT_ID and "" are the fallbacks when the XML lacks these values.
    widgetStyleId = readString(element, WIDGET_STYLE_ID_KEY, DEFAULT_ID);
    widgetStyleName = readString(element, WIDGET_STYLE_NAME_KEY, "");
    readFormComponentConfigs(element);
  }

  @Override
  protected void writeElement(Element element) {
    super.writeElement(element);

    // The widget style name is not written. Only the resolved id goes back to XML.
    writeString(element, WIDGET_STYLE_ID_KEY, widgetStyleId, DEFAULT_ID);
    saveFormComponentConfigs(element);
  }

  @Override
  protected void onBeanInfoLoaded(BeanInfo beanInfo) {
    super.onBeanInfoLoaded(beanInfo);
    resetWidgetStyle();
  }

  private void resetWidgetStyle() {
    // Missing values are set to their defaults before the name read from XML is resolved.
    if (this.widgetStyleId == null) {
      // After the defaults are filled in, resolveWidgetStyleId can call isEmpty on both values.
      this.widgetStyleId = DEFAULT_ID;
    }
    if (this.widgetStyleName == null) {
      this.widgetStyleName = "";
    }
    resolveWidgetStyleId();
  }

  public List<StyleSource> collectOverriddenStyles() {
    List<StyleSource> result = new ArrayList<>();
    collectStyles(children, result);
    return result;
  }

  private void collectStyles(List<BeanConfig> configs, List<StyleSource> sources) {
    for (BeanConfig config : configs) {
      // A config counts only when it is a style source whose override is on and whose value is
      // non-empty.
      if (config instanceof StyleSource) {
        StyleSource styleSource = (StyleSource) config;
        StyleInfo styleInfo = styleSource.getStyleInfo();
        if (styleInfo.isOverride() && !styleInfo.getValue().isEmpty()) {
          sources.add(styleSource);
        }
      }

      // This builds the child's bean if needed. Each nested style id found in the registry adds
      // that style's children, searched the same way.
      Object o = config.getOrInstantiateBean();
      if (o instanceof NestedStyleContainer) {
        NestedStyleContainer nestedStyleContainer = (NestedStyleContainer) o;
        ProjectConfig projectConfig = getProjectConfig();
        InstallerGuiConfig registry = projectConfig.getInstallerGuiConfig();
        for (String styleId : nestedStyleContainer.getNestedStyleIds()) {
          StyleConfig nestedStyleConfig = registry.findStyleById(styleId);
          if (nestedStyleConfig != null) {
            nestedStyleConfig.collectStyles(nestedStyleConfig.children, sources);
          }
        }
      }

      // A container's own configs are searched after the container itself, so the result keeps a
      // depth-first order.
      if (config instanceof BeanConfigContainer) {
        BeanConfigContainer container = (BeanConfigContainer) config;
        collectStyles(container.getBeanConfigs(), sources);
      }
    }
  }

  public Style getStyle() {
    // Releasing first means the returned bean is built from the current settings rather than
    // reused.
    releaseBeanInstance(false);
    return getOrInstantiateBean();
  }

  public StyleProvider cloneStyleProvider() {
    // Returns this same config, not a copy.
    return this;
  }

  @Override
  public BeanConfig findMatch(BeanMatcher finder) {
    // The first match among this config and then its children wins. A rejected style hides its
    // children.
    if (!finder.accepts(this)) {
      return null;
    }
    BeanConfig result = super.findMatch(finder);
    if (result != null) {
      return result;
    }
    result = findMatching(finder, children);
    if (result != null) {
      return result;
    }
    return null;
  }

  public String getDisplayName() {
    // The name wrapped in double quotes, for example "Main" becomes "\"Main\"".
    return "\"" + getName() + "\"";
  }

  @Override
  protected Style toBean(Object bean) {
    return toStyle(bean);
  }

  @Override
  public VisualContainerBean getVisualContainerBean() {
    return super.getOrInstantiateBean();
  }

}
