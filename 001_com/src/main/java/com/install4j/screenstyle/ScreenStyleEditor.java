/*
 * Joins the screen style property panel with its form component host role, so initialization and
 * navigation run through both the panel and the FormComponentHost defaults. After the bean's
 * properties load, it registers the widget style choices under a shared editor context. It then
 * appends a synthetic Widget Style property bound to that context, and finally adds the form
 * component customizer. The synthetic property reads and writes the edited StyleConfig's widget
 * style id directly, not through a bean property.
 */
package com.install4j.screenstyle;

import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.StyleConfig;
import com.install4j.gui.beantree.AbstractBeanTablePanel;
import com.install4j.formcomponents.FormComponentAccess;
import com.install4j.formcomponents.FormComponentHost;
import com.install4j.formcomponents.FormComponentsPanel;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.ScreenListItem;
import com.install4j.beans.propertypanel.StyleProperty;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Property;

import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Property panel for one StyleConfig that also hosts its form component panel. It adds a "Widget
 * Style" choice property to the loaded properties.
 */
public class ScreenStyleEditor extends BeanPanel implements FormComponentHost {
    /**
     * Shared by all editors. Its name is the key under which applyEditors registers the choice
     * items, and the Widget Style property uses the same context.
     */
    private static final EditorContext editorContext = new EditorContext("widgetStyleId");
    /**
     * Pseudo property name. Its value is read from and written to the StyleConfig's widget style id,
     * not a bean property of this name.
     */
    public static final String WIDGET_STYLE_ID_PROPERTY = "__install4j$widgetStyleId";
    private static final Integer PROPERTY_WIDTH = 10;

    /**
     * Each editor owns one form component panel, created with this editor as its host.
     */
    private ScreenStyleComponent styleComponent = new ScreenStyleComponent(this);

    public ScreenStyleEditor(AbstractBeanTablePanel beanTablePanel) {
        super(beanTablePanel);
    }

    @Override
    public FormComponentsPanel getFormComponentPanel() {
        return styleComponent;
    }

    @Override
    public FormComponentAccess getFormComponentsView() {
        return FormComponentAccess.STYLE;
    }

    @Override
    public BeanMode addCustomizerTabs() {
        return BeanMode.INSTALL;
    }

    @Override
    public ConfigType getRootConfig() {
        return ConfigType.STYLE;
    }

    protected StyleConfig asStyle(BeanConfig beanConfig) {
        return (StyleConfig) beanConfig;
    }

    @Override
    public void initBean(BeanConfig bean) {
        // The panel's own initialization runs first, then the FormComponentHost default for the
        // same bean.
        super.initBean(bean);
        FormComponentHost.super.initBean(bean);
    }

    @Override
    protected StyleConfig getExcludedStyle() {
        return (StyleConfig) getBean();
    }

    @Override
    public boolean navigateTo(List parentBeans) {
        // The host's navigation is tried only when the panel itself did not handle the parent
        // beans.
        if (!super.navigateTo(parentBeans)) {
            return FormComponentHost.super.navigateTo(parentBeans);
        } else {
            return true;
        }
    }

    @Override
    protected void onPropertiesLoaded(List allProperties) {
        // The order is: inherited loading first, then the widget style choices and property, then
        // the form component customizer.
        super.onPropertiesLoaded(allProperties);
        applyEditors(allProperties);
        addFormComponentCustomizer();
    }

    private void applyEditors(List<Property> allProperties) {
        // Register the widget style choices, then add the widget style property
        List styleItems = ScreenListItem.createItems(this,
                (Function<ProjectConfig, List<? extends BeanConfig>>) (projectConfig -> projectConfig.getInstallerGuiConfig().getAllWidgetStyles()));
        // The label of the project's current default widget style is read here and embedded in the
        // choice text passed along with the items.
        String defaultStyleId = getProjectConfig().getInstallerGuiConfig().getDefaultWidgetStyleId();
        addChoiceProperty(editorContext.getName(), styleItems, "Default widget style {[" + getWidgetStyleLabel(defaultStyleId) + "]:f:(128,128,128)}");

        // Appended to the end of the list that the inherited loading produced.
        allProperties.add(createWidgetStyleProperty());
    }


    @NotNull
    private Property createWidgetStyleProperty() {
        Property name = new StyleProperty(WIDGET_STYLE_ID_PROPERTY, String.class, PROPERTY_WIDTH) {
            public String defaultWidgetStyleId() {
                return "";
            }

            public void setWidgetStyleId(String id) {
                ((StyleConfig) ScreenStyleEditor.this.getBean()).setWidgetStyleId(id);
            }

            // Reads the id from whatever bean the editor currently shows, so the value follows the
            // selected StyleConfig.
            public String currentWidgetStyleId() {
                return ((StyleConfig) ScreenStyleEditor.this.getBean()).getWidgetStyleId();
            }

            @Override
            public void setCurrentValue(Object o) {
                // Values reaching here must be Strings; any other type throws ClassCastException.
                setWidgetStyleId((String) o);
            }

            @Override
            public Object getCurrentValue() {
                return currentWidgetStyleId();
            }

            @Override
            public Object getDefaultValue() {
                return defaultWidgetStyleId();
            }
        };
        // Binds the property to the same context under which the widget style choices were
        // registered.
        name.setEditorContext(editorContext);
        name.setDisplayName("Widget Style");
        name.setCategory("Configuration");
        name.setDescription("The widget style for this screen style. The corresponding form components can override the widget style selection or define an inline widget style for the related properties.");
        return name;
    }

    @Override
    protected BeanConfig wrapConfig(BeanConfig config) {
        return asStyle(config);
    }
}
