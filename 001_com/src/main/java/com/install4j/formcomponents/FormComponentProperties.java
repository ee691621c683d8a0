/*
 * Property sheet for a single form component config. After the bean's own properties load,
 * onPropertiesLoaded appends editor-only entries: insets under Layout; the initialization script,
 * the reset toggle and, unless the bean descriptor hides it, the visibility script under
 * Initialization; and then the external-parametrization group. Each added entry is an anonymous
 * subclass whose getter and setter go straight to the FormComponentConfig returned by getBean(),
 * so changes apply to the bean immediately. registerAllEditors adds choice lists for picking
 * another form component of the same screen and for picking a widget style, whose inherit label
 * names the style that would be inherited.
 */
package com.install4j.formcomponents;

import com.welneria.internal.util.ObjectCopier;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.EditorRegistry;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.ScreenListItem;
import com.install4j.beans.propertypanel.ScriptValueProperty;
import com.install4j.beans.propertypanel.StyleProperty;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.StyleConfig;
import com.install4j.propertyeditor.ScriptEditorContext;
import com.jidesoft.grid.Property;

import java.awt.Insets;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class FormComponentProperties extends BeanPanel {

    /**
     * Choice labels for the widget-style editors; INHERIT_WIDGET_STYLE_LABEL is the fallback used
     * when no inherited style name can be resolved.
     */
    public static final String CUSTOM_WIDGET_STYLE_LABEL = "[Define a custom widget style]";
    public static final String INHERIT_WIDGET_STYLE_LABEL = "Inherit from screen style";

    private static final String CATEGORY_LAYOUT = "Layout";
    private static final String CATEGORY_INITIALIZATION = "Initialization";
    public static final String INIT_ONCE_ONLY_PROPERTY = "__install4j$initOnceOnly";
    public static final String INSETS_PROPERTY = "__install4j$insets";
    private static final Integer INIT_SCRIPT_ORDER = 10;
    private static final Integer INIT_ONCE_ORDER = 20;
    private static final Integer VISIBILITY_SCRIPT_ORDER = 30;
    /**
     * INSETS_ORDER reuses the value 10, but its entry sits in the Layout category rather than
     * Initialization.
     */
    private static final Integer INSETS_ORDER = 10;

    public FormComponentProperties(FormComponentsPanel2 fcPanel) {
        super(fcPanel);
    }

    @Override
    protected boolean isOpaqueAllowed() {
        return false;
    }

    @Override
    public ConfigType getRootConfig() {
        return ConfigType.FORM_COMPONENT;
    }

    protected FormComponentConfig getComponentConfig(BeanConfig bean) {
        return (FormComponentConfig) bean;
    }

    @Override
    protected boolean isActionListKeyed(PropertyDescriptor desc) {
        String propertyName = desc.getName();
        // Matching is by exact property name, so for example "visible" is keyed but "visibility"
        // is not.
        return super.isActionListKeyed(desc) || propertyName.equals("context") || propertyName.equals("formEnvironment") ||
                propertyName.equals("enabled") || propertyName.equals("visible");
    }

    @Override
    protected void onPropertiesLoaded(List properties) {
        super.onPropertiesLoaded(properties);

        // Insets is added first; the script entries, the toggle and external parametrization
        // follow in that order.
        addInsetsProperty(properties);

        applyEditors(properties);
        addInitOnceOnlyProperty(properties);
        // Reads the descriptor attribute hideVisibilityScript with Boolean.FALSE passed as the
        // default, so the visibility script is offered unless the bean's descriptor sets the
        // attribute to true.
        if (!ObjectCopier.getAttribute(((FormComponentConfig) getBean()).getBeanInfo().getBeanDescriptor(), "hideVisibilityScript", Boolean.FALSE,
                Boolean.class).booleanValue()) {
            addVisibilityScriptProperty(properties);
        }

        // Added last; it contributes nothing when the panel has no dialog or no components view.
        ExternalParametrizationProperties.addExternalParametrizationProperties(properties, ((FormComponentConfig) getBean()).getExternalParametrization(),
                getPanel(), this);
    }

    @Override
    protected void registerAllEditors() {
        super.registerAllEditors();

        ElementEditorPanel elementEditorPanel = getContext();
        // Configs for the elements of the current editor model; groups among them are searched
        // recursively by collectFormComponents.
        java.util.List<BeanConfig> affectedElements = elementEditorPanel.toConfigs(elementEditorPanel.getModel().getElements());

        List<FormComponentConfig> formComponents = new ArrayList<>();
        collectFormComponents(affectedElements, formComponents);
        // Choice list of the other form components, which excludes the one being edited and shows
        // a placeholder label.
        addChoiceProperty("formComponent", formComponents, "[Select a form component]");

        addCustomizerTabs();
    }

    private void addCustomizerTabs() {
        // Widget styles are taken from the whole project's GUI config through the function passed
        // to createItems.
        List styles = ScreenListItem.createItems(this,
                (Function<ProjectConfig, List<? extends BeanConfig>>) projectConfig -> projectConfig.getInstallerGuiConfig().getAllWidgetStyles());
        String inheritedStyleName = getInheritedStyleName();
        // When an inherited style resolves, its name is appended in grey through the styled-label
        // markup; for example, style name X gives "Inherit from screen style
        // {[X]:f:(128,128,128)}". Otherwise the plain inherit label is used.
        String text = inheritedStyleName != null ? "Inherit from screen style {[" + inheritedStyleName + "]:f:(128,128,128)}" : INHERIT_WIDGET_STYLE_LABEL;
        // Both choices share the same item list and inherit label; only widgetStyleIdOrCustom
        // offers the extra custom-style entry.
        addChoiceProperty("widgetStyleIdOrCustom", styles, text, CUSTOM_WIDGET_STYLE_LABEL);
        addChoiceProperty("widgetStyleId", styles, text);
    }

    private String getInheritedStyleName() {
        // A null id, which occurs when there is no dialog, skips getWidgetStyleLabel and yields
        // null.
        String id = getInheritedStyleId();
        if (id != null) {
            return getWidgetStyleLabel(id);
        } else {
            return null;
        }
    }

    private String getInheritedStyleId() {
        FormComponentsDialog dialog = getPanel().getDialog();
        if (dialog != null) {
            // Delegates to the form host, which tries the explicit selection, then the default
            // style, then the default widget style id.
            return dialog.getForm().getInheritedWidgetStyleId();
        } else {
            return null;
        }
    }

    /**
     * The excluded style is the form's bean only when that bean is a StyleConfig; otherwise null.
     */
    @Override
    protected StyleConfig getExcludedStyle() {
        FormComponentsDialog dialog = getPanel().getDialog();
        if (dialog != null) {
            BeanConfig bean = dialog.getForm().getBean();
            if (bean instanceof StyleConfig) {
                return (StyleConfig) bean;
            }
        }
        return null;
    }

    private void collectFormComponents(List<BeanConfig> configs, List<FormComponentConfig> formComponents) {
        for (BeanConfig beanConfig : configs) {
            // The identity check excludes the bean being edited, so a component cannot pick
            // itself.
            if (beanConfig instanceof FormComponentConfig && beanConfig != getBean()) {
                formComponents.add((FormComponentConfig) beanConfig);
            } else if (beanConfig instanceof ActionItem) {
                ActionItem actionItem = (ActionItem) beanConfig;
                // Recurses into groups so that components nested at any depth are collected; the
                // groups themselves are never added.
                collectFormComponents(actionItem.getBeanConfigs(), formComponents);
            }
        }
    }

    private void applyEditors(List<Property> properties) {
        // The script entry reports an empty current text and exposes the bean's script as its
        // default text; edited text is written back through setInitScript.
        ScriptValueProperty initScript = new ScriptValueProperty("__install4j$initScript", INIT_SCRIPT_ORDER) {
            @Override
            protected String getScriptText() {
                return "";
            }

            @Override
            protected String getDefaultScriptText() {
                return ((FormComponentConfig) FormComponentProperties.this.getBean()).getInitScript(false);
            }

            @Override
            protected void setScriptText(String text) {
                ((FormComponentConfig) FormComponentProperties.this.getBean()).setInitScript(text);
            }
        };
        initScript.setCategory(CATEGORY_INITIALIZATION);
        initScript.setDisplayName("Initialization script");
        // Void.TYPE as result type: the init script returns nothing, and it is given the bean's
        // parameters.
        initScript.setEditorContext(new ScriptEditorContext(Void.TYPE, ((FormComponentConfig) getBean()).getParameters()));
        initScript.setDescription("A script that initializes the form component. To configure the contained principal component, such as a JCheckBox, use the " +
                "configurationObject parameter (if available). This script will run after the internal initialization of the form component, just before the " +
                "component appears on the screen. It will not be invoked in console mode.");
        properties.add(initScript);
    }

    private void addVisibilityScriptProperty(List<Property> properties) {
        ScriptValueProperty visibilityScript = new ScriptValueProperty("__install4j$visibilityScript", VISIBILITY_SCRIPT_ORDER) {
            @Override
            protected String getScriptText() {
                return "";
            }

            @Override
            protected String getDefaultScriptText() {
                return ((FormComponentConfig) FormComponentProperties.this.getBean()).getVisibilityScript(false);
            }

            @Override
            protected void setScriptText(String text) {
                ((FormComponentConfig) FormComponentProperties.this.getBean()).setVisibilityScript(text);
            }
        };
        visibilityScript.setCategory(CATEGORY_INITIALIZATION);
        visibilityScript.setDisplayName("Visibility script");
        // Boolean.TYPE as result type, because this script decides visibility; it receives the
        // same bean parameters as the init script.
        visibilityScript.setEditorContext(new ScriptEditorContext(Boolean.TYPE, ((FormComponentConfig) getBean()).getParameters()));
        visibilityScript.setDescription("A script that determines whether the form component will be visible or not. This works for both GUI and console modes. " +
                "In GUI mode, the script will be invoked each time just before the form component is initialized.");
        properties.add(visibilityScript);
    }

    private void addInitOnceOnlyProperty(List<Property> properties) {
        // Reads and writes the bean's resetInitOnPrevious flag directly, with a default of false.
        StyleProperty<Boolean> initOnceOnly = new StyleProperty<>(INIT_ONCE_ONLY_PROPERTY, Boolean.class, INIT_ONCE_ORDER) {
            public Boolean getDefaultValue() {
                return false;
            }

            public void setCurrentValue(Boolean value) {
                ((FormComponentConfig) FormComponentProperties.this.getBean()).setResetInitOnPrevious(value);
            }

            public Boolean getCurrentValue() {
                return ((FormComponentConfig) FormComponentProperties.this.getBean()).isResetInitOnPrevious();
            }
        };
        initOnceOnly.setCategory(CATEGORY_INITIALIZATION);
        initOnceOnly.setDisplayName("Reset initialization on previous");
        initOnceOnly.setDescription("If set, the component will be initialized each time the user enters in the forward direction. Otherwise, the initialization " +
                "will be performed only once. This setting affects both the internal initialization and the initialization script.");
        properties.add(initOnceOnly);
    }

    private void addInsetsProperty(List<Property> properties) {
        StyleProperty<Insets> insets = new StyleProperty<Insets>(INSETS_PROPERTY, Insets.class, INSETS_ORDER) {
            public Insets getDefaultValue() {
                // The default is asked from the bean on each call rather than being fixed in this
                // class.
                return ((FormComponentConfig) FormComponentProperties.this.getBean()).getDefaultInsets();
            }

            public void setCurrentValue(Insets value) {
                ((FormComponentConfig) FormComponentProperties.this.getBean()).setInsets(value);
            }

            public Insets getCurrentValue() {
                return ((FormComponentConfig) FormComponentProperties.this.getBean()).getInsets();
            }
        };
        insets.setCategory(CATEGORY_LAYOUT);
        insets.setDisplayName("Insets");
        insets.setDescription("This insets around the form component. The format is top;left;bottom;right, use the drop-down button at the right side to show " +
                "the insets editor.");
        // Uses the shared form-component editor context from EditorRegistry for the insets
        // drop-down editor.
        insets.setEditorContext(EditorRegistry.formComponentContext);
        properties.add(insets);
    }

    private FormComponentsPanel2 getPanel() {
        // Assumes the context is the FormComponentsPanel2 that was passed to the constructor.
        return (FormComponentsPanel2) getContext();
    }

    @Override
    protected BeanConfig wrapConfig(BeanConfig bean) {
        // Every bean is cast to FormComponentConfig; any other type throws ClassCastException.
        return getComponentConfig(bean);
    }
}
