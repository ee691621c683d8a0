/*
 * Builds the property sheet for one screen in the screens-and-actions editor. After the base
 * control-flow properties load, it appends the validation, pre-activation and post-activation
 * script properties, the quit and back-button options, and a wizard-index property whose child
 * properties are shown only for certain change types. Each added property is an anonymous subclass
 * whose getters and setters read and write the BeanScreenConfig from getBean(), most of the
 * wizard-index ones through its WizardIndexConfig. The class also hosts form components, sending
 * initBean and navigateTo to both supertypes. Finally it appends the properties of the screen's
 * promoted actions, walking into action groups and grouping each action's properties by category
 * under expandable nodes.
 */
package com.install4j.gui.screens;

import com.welneria.internal.gui.property.ExpandableProperty;
import com.install4j.api.beaninfo.FileContentType;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.VisibilityDiscriminator;
import com.install4j.api.beans.Anchor;
import com.install4j.api.screens.Screen;
import com.install4j.beans.propertypanel.ControlFlowProperties;
import com.install4j.beans.propertypanel.ExternalFileProperty;
import com.install4j.beans.propertypanel.ScriptValueProperty;
import com.install4j.beans.propertypanel.StyleProperty;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.dialog.FileChooserButtons;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.formcomponents.FormComponentAccess;
import com.install4j.formcomponents.FormComponentHost;
import com.install4j.formcomponents.FormComponentType;
import com.install4j.formcomponents.FormComponentsPanel;
import com.install4j.propertyeditor.ContentTypeOption;
import com.install4j.propertyeditor.FileStorageMode;
import com.install4j.propertyeditor.ScriptEditorContext;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.WizardIndexChangeType;
import com.install4j.config.beans.WizardIndexConfig;
import com.install4j.config.beans.PromotionOptions;
import com.install4j.config.beans.PromotableBeanConfig;
import com.install4j.runtime.beans.mappers.MapPropertyConverter;
import com.install4j.runtime.beans.propertycustomizers.WizardIndexStepsCustomizer;
import com.install4j.runtime.beans.screens.BackButtonType;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Property;

import java.awt.Color;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class ScreenBeanInfo extends ControlFlowProperties implements FormComponentHost {
    /**
     * Names under which the properties built in onPropertiesLoaded and its helpers are registered;
     * the wizard-index ones from here on are attached as children, not added to the list.
     */
    public static final String finishScreenProperty = "__install4j$finishScreen";
    public static final String safeBackButtonProperty = "__install4j$safeBackButton";
    public static final String wizardIndexChangeTypeProperty = "__install4j$wizardIndexChangeType";
    public static final String wizardIndexKeyProperty = "__install4j$wizardIndexKey";
    public static final String stepsProperty = "__install4j$steps";
    public static final String partiallyDefinedProperty = "__install4j$partiallyDefined";
    public static final String maxWidthProperty = "__install4j$maxWidth";
    public static final String minWidthProperty = "__install4j$minWidth";
    public static final String numberedProperty = "__install4j$numbered";
    public static final String backgroundProperty = "__install4j$background";
    public static final String foregroundProperty = "__install4j$foreground";
    public static final String backgroundImageProperty = "__install4j$backgroundImage";
    public static final String backgroundImageAnchorProperty = "__install4j$backgroundImageAnchor";
    public static final String initialKeyProperty = "__install4j$initialKey";
    /**
     * Category shared by the pre-activation script, the post-activation script and the wizard
     * index property.
     */
    public static final String screenActivationCategory = "Screen Activation";

    /**
     * Order values passed to the property constructors. Within each category they are distinct:
     * "Control Flow" uses validation 5, finish screen 20 and back button 30, while "Screen
     * Activation" uses pre-activation 10, post-activation 20 and wizard index 30.
     */
    private static final Integer preActivateOrder = 10;
    private static final Integer postActivateOrder = 20;
    private static final Integer wizardIndexChangeOrder = 30;
    private static final Integer validationOrder = 5;
    private static final Integer finishScreenOrder = 20;
    public static final Integer safeBackButtonOrder = 30;

    /**
     * Key shared by the MapPropertyConverter registered in onPropertiesLoaded and the
     * configureContexts call in addStepsProperty, so both must use the same string.
     */
    private static final String wizardIndexStepsName = "wizardIndexSteps";

    /**
     * Both discriminators compare the received value by identity with one WizardIndexChangeType
     * constant. The step key child uses the STEP test and the other wizard-index children use the
     * NEW test.
     */
    private static final VisibilityDiscriminator stepOnlyVisibility = (bean, value) -> value == WizardIndexChangeType.STEP;
    private static final VisibilityDiscriminator newOnlyVisibility = (bean, value) -> value == WizardIndexChangeType.NEW;

    /**
     * Created once in the constructor with this host and handed out by getFormComponentPanel.
     */
    private FormComponentType formComponentType;

    /**
     * The step becomes the base class context; getStep and getContext rely on this to cast it
     * back.
     */
    public ScreenBeanInfo(ScreensAndActionsStep screensAndActionsStep) {
        super(screensAndActionsStep);
        this.formComponentType = new FormComponentType(this);
    }

    public ScreensAndActionsStep getStep() {
        return (ScreensAndActionsStep)super.getContext();
    }

    @Override
    public FormComponentsPanel getFormComponentPanel() {
        return formComponentType;
    }

    @Override
    public FormComponentAccess getFormComponentsView() {
        return FormComponentAccess.SCREEN;
    }

    @Override
    public BeanMode addCustomizerTabs() {
        // Reports the phase currently selected in the owning step.
        return getStep().getSelectedPhase();
    }

    @Override
    public void initBean(BeanConfig bean) {
        // The control-flow base initializes the bean first, then the form-component host default
        // runs on the same bean.
        super.initBean(bean);
        FormComponentHost.super.initBean(bean);
    }

    @Override
    public boolean navigateTo(List path) {
        // The base navigation is tried first. Only when it returns false is the path given to the
        // form-component host, so the result is true if either side handled it.
        if (!super.navigateTo(path)) {
            return FormComponentHost.super.navigateTo(path);
        }
        return true;
    }

    @Override
    public ConfigType getRootConfig() {
        return ConfigType.SCREEN;
    }

    @Override
    protected String getItemName() {
        return "is displayed";
    }

    protected BeanScreenConfig toScreenConfig(BeanConfig bean) {
        // A plain cast, so a bean that is not a BeanScreenConfig throws ClassCastException here
        // and in wrapConfig.
        return (BeanScreenConfig)bean;
    }

    @Override
    protected boolean isExcludedProperty(PropertyDescriptor propertyDescriptor) {
        // Besides whatever the base excludes, the installerContext and uninstallerContext bean
        // properties are kept off the sheet.
        String name = propertyDescriptor.getName();
        return super.isExcludedProperty(propertyDescriptor) || name.equals("installerContext") || name.equals("uninstallerContext");
    }

    @Override
    protected void onPropertiesLoaded(List list) {
        // The order matters. addWizardIndexChangeTypeProperty must run before the child adders
        // because they attach to the parent it returns. The children are attached in this call
        // order: step key, steps, initial key, partially defined, numbered, widths, colors, then
        // the image.
        super.onPropertiesLoaded(list);

        addValidationProperty(list);
        addFinishScreenProperty(list);
        addSafeBackButtonProperty(list);

        StyleProperty parentProperty = addWizardIndexChangeTypeProperty(list);
        addStepKeyProperty(parentProperty);
        addStepsProperty(parentProperty);
        addInitialKeyProperty(parentProperty);
        addPartiallyDefinedProperty(parentProperty);
        addNumberedProperty(parentProperty);
        addMaxWidthProperty(parentProperty);
        addMinWidthProperty(parentProperty);
        addBackgroundColorProperty(parentProperty);
        addForegroundColorProperty(parentProperty);
        // the image anchor is a child of the background image property
        parentProperty = addBackgroundImageProperty(parentProperty);
        addBackgroundImageAnchorProperty(parentProperty);

        // applyEditors appends the pre-activation script property and addStyleProperties appends
        // the post-activation script property.
        applyEditors(list);
        addStyleProperties(list);

        // Registered under the same name that addStepsProperty passes to configureContexts.
        registerConverter(new MapPropertyConverter(wizardIndexStepsName, WizardIndexStepsCustomizer.class));

        addFormComponentCustomizer();

        // Promoted properties are appended last, taken from the screen's own action list.
        addPromotedProperties(list, ((BeanScreenConfig)getBean()).getActions());
    }

    private void applyEditors(List<Property> list) {
        // In each ScriptValueProperty here, getScriptText returns an empty string,
        // getDefaultScriptText reads the stored script from the screen config, and setScriptText
        // writes the edited script back. The post-activation and validation properties repeat this
        // pattern.
        Property property = new ScriptValueProperty("__install4j$preActivate", preActivateOrder) {
            @Override
            protected String getScriptText() {
                return "";
            }
            @Override
            protected String getDefaultScriptText() {
                return ((BeanScreenConfig)getBean()).getPreActivationScript(false);
            }
            @Override
            protected void setScriptText(String script) {
                ((BeanScreenConfig)getBean()).setPreActivationScript(script);
            }
        };
        property.setCategory(screenActivationCategory);
        property.setDisplayName("Pre-activation script");
        property.setDescription("This script is called each time just before the screen is displayed.");
        // The editor context gets void.class as the result type and the screen's parameters,
        // unlike the validation property, which passes boolean.class.
        property.setEditorContext(new ScriptEditorContext(void.class, ((BeanScreenConfig)getBean()).getParameters()));

        list.add(property);
    }

    private void addStyleProperties(List<Property> list) {
        // Same three-override pattern as the pre-activation property, backed by the
        // post-activation script of the screen config.
        Property property = new ScriptValueProperty("__install4j$postActivate", postActivateOrder) {
            @Override
            protected String getScriptText() {
                return "";
            }
            @Override
            protected String getDefaultScriptText() {
                return ((BeanScreenConfig)getBean()).getPostActivationScript(false);
            }
            @Override
            protected void setScriptText(String script) {
                ((BeanScreenConfig)getBean()).setPostActivationScript(script);
            }
        };
        property.setCategory(screenActivationCategory);
        property.setDisplayName("Post-activation script");
        property.setDescription("This script is called each time just after the screen has been displayed. It is not invoked in console or unattended mode.");
        property.setEditorContext(new ScriptEditorContext(void.class, ((BeanScreenConfig)getBean()).getParameters()));

        list.add(property);
    }

    private void addValidationProperty(List<Property> list) {
        // Backed by the validation script of the screen config; order 5 is the lowest of the
        // "Control Flow" properties added here.
        Property property = new ScriptValueProperty("__install4j$validation", validationOrder) {
            @Override
            protected String getScriptText() {
                return "";
            }
            @Override
            protected String getDefaultScriptText() {
                return ((BeanScreenConfig)getBean()).getValidationScript(false);
            }
            @Override
            protected void setScriptText(String script) {
                ((BeanScreenConfig)getBean()).setValidationScript(script);
            }
        };
        property.setCategory("Control Flow");
        property.setDisplayName("Validation expression");
        property.setDescription("This expression or script is called when the user clicks the next button. If it returns false, the current screen will be displayed again. You can use this to validate user input. Error messages are not displayed automatically, you can use the Util.showErrorMessage(String errorMessage) method in your script.");
        BeanScreenConfig screenConfig = (BeanScreenConfig)getBean();
        // boolean.class matches the described contract: a false result shows the current screen
        // again.
        property.setEditorContext(new ScriptEditorContext(boolean.class, screenConfig.getParameters()));

        list.add(property);
    }

    private void addFinishScreenProperty(List<Property> list) {
        // Defaults to false and maps directly onto the finish-screen flag of the screen config.
        Property property = new StyleProperty<Boolean>(finishScreenProperty, Boolean.class, finishScreenOrder) {
            public Boolean getDefaultValue() {
                return false;
            }
            public void setCurrentValue(Boolean finishScreen) {
                ((BeanScreenConfig)getBean()).setFinishScreen(finishScreen);
            }

            public Boolean getCurrentValue() {
                return ((BeanScreenConfig)getBean()).isFinishScreen();
            }
        };
        property.setCategory("Control Flow");
        property.setDisplayName("Quit after screen");
        property.setDescription("If the screen should have a \"Finish\" button instead of a \"Next\" button. The installer or uninstaller will quit after this screen. The \"Cancel\" button will not be visible if this option is checked.");

        list.add(property);
    }

    private void addSafeBackButtonProperty(List<Property> list) {
        // The editor offers the BackButtonType enum values.
        EditorContext editorContext = getEnumContext(BackButtonType.class);
        // screens that never show a previous button get a fixed, read-only "hidden" value
        boolean previousHidden = !((Screen)((BeanScreenConfig)getBean()).getOrInstantiateBean()).isPreviousVisible();
        // previousHidden is computed once, when the property is built, by getting or instantiating
        // the screen bean, and the anonymous class captures it. A later change to the screen's
        // isPreviousVisible is seen only when the properties are built again.
        Property property = new StyleProperty<BackButtonType>(safeBackButtonProperty, BackButtonType.class, safeBackButtonOrder) {
            public BackButtonType getDefaultValue() {
                return BeanScreenConfig.DEFAULT_BACK_BUTTON_TYPE;
            }
            public void setCurrentValue(BackButtonType backButtonType) {
                ((BeanScreenConfig)getBean()).setBackButtonType(backButtonType);
            }

            // While the screen hides its previous button, the sheet shows HIDDEN whatever type is
            // stored. The stored value itself is not changed, so a stored value such as the
            // default is kept.
            public BackButtonType getCurrentValue() {
                BackButtonType result;
                if (previousHidden) {
                    result = BackButtonType.HIDDEN;
                } else {
                    result = ((BeanScreenConfig)getBean()).getBackButtonType();
                }
                return result;
            }
        };
        property.setCategory("Control Flow");
        property.setDisplayName("Back button");
        property.setDescription("Allowing the user to go back to previous screens can be problematic if the previous screen has actions attached that cannot be executed multiple times. By default, every action is just executed once, all actions have a property to allow multiple execution. The default behavior is the \"Safe back button\", where the back button is hidden if the previous screen has actions attached that cannot be executed multiple times.");
        property.setEditorContext(editorContext);
        // The same flag makes the property read-only, so the stored type cannot be edited through
        // the sheet while it is overridden.
        if (previousHidden) {
            property.setEditable(false);
        }

        list.add(property);
    }

    /**
     * The only wizard-index property added to the list directly. It is returned so that
     * onPropertiesLoaded can attach the remaining wizard-index properties as its children.
     */
    private StyleProperty addWizardIndexChangeTypeProperty(List<Property> list) {
        EditorContext editorContext = getEnumContext(WizardIndexChangeType.class);
        StyleProperty parentProperty = new StyleProperty<WizardIndexChangeType>(wizardIndexChangeTypeProperty, WizardIndexChangeType.class, wizardIndexChangeOrder) {
            public WizardIndexChangeType getDefaultValue() {
                return BeanScreenConfig.DEFAULT_WIZARD_INDEX_CHANGE_TYPE;
            }
            public void setCurrentValue(WizardIndexChangeType screenPanelSwitchType) {
                ((BeanScreenConfig)getBean()).setWizardIndexChangeType(screenPanelSwitchType);
            }

            public WizardIndexChangeType getCurrentValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexChangeType();
            }
        };
        parentProperty.setCategory(screenActivationCategory);
        parentProperty.setDisplayName("Wizard index");
        parentProperty.setDescription("Every screen can set or change the current wizard index. The wizard index is an optional panel on the left side of the wizard that shows overall installation progress. You can leave the index unchanged as it was set by a previous screen, change the step in the current wizard index, removed the current wizard index ot configure a new wizard index. For conditional construction of a wizard index, please use the <tt>com.install4j.api.context.WizardIndex</tt> class in the \"Pre-activation\" script.");
        parentProperty.setEditorContext(editorContext);

        list.add(parentProperty);
        return parentProperty;
    }

    private void addStepKeyProperty(StyleProperty parentProperty) {
        // Child of the wizard index property with no order value, and shown only for the STEP
        // change type; its default is an empty string.
        StyleProperty property = new StyleProperty<String>(wizardIndexKeyProperty, String.class) {
            public String getDefaultValue() {
                return "";
            }
            public void setCurrentValue(String key) {
                ((BeanScreenConfig)getBean()).setWizardIndexKey(key);
            }

            public String getCurrentValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexKey();
            }
        };
        property.setDisplayName("Step key");
        property.setDescription("The key for the step in the wizard index that should be activated.");
        property.setVisibilityDiscriminator(stepOnlyVisibility);

        parentProperty.addChild(property);
    }

    private void addStepsProperty(StyleProperty parentProperty) {
        // Unlike the other children, the default is read from the WizardIndexConfig on each call.
        // The map is a LinkedHashMap, which iterates in insertion order.
        StyleProperty property = new StyleProperty<LinkedHashMap>(stepsProperty, LinkedHashMap.class) {
            public LinkedHashMap getDefaultValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexConfig().getDefaultSteps();
            }
            public void setCurrentValue(LinkedHashMap map) {
                ((BeanScreenConfig)getBean()).getWizardIndexConfig().setSteps(map);
            }

            public LinkedHashMap getCurrentValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexConfig().getSteps();
            }
        };
        // Uses the same name as the converter registered in onPropertiesLoaded.
        property.configureContexts(wizardIndexStepsName);
        property.setDisplayName("Steps");
        property.setDescription("The steps that are displayed by the wizard index. Each step has a key that you can use to switch to that step later on by setting the wizard index property to \"Activate another step\" and specifying that key.");
        property.setVisibilityDiscriminator(newOnlyVisibility);

        parentProperty.addChild(property);
    }

    private void addPartiallyDefinedProperty(StyleProperty parentProperty) {
        // Default and value both come from WizardIndexConfig; shown only for the NEW change type.
        StyleProperty property = new StyleProperty<Boolean>(partiallyDefinedProperty, Boolean.class) {
            public Boolean getDefaultValue() {
                return WizardIndexConfig.DEFAULT_PARTIALLY_DEFINED;
            }
            public void setCurrentValue(Boolean partiallyDefined) {
                ((BeanScreenConfig)getBean()).getWizardIndexConfig().setPartiallyDefined(partiallyDefined);
            }

            public Boolean getCurrentValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexConfig().isPartiallyDefined();
            }
        };
        property.setDisplayName("Partially defined");
        property.setDescription("If selected, the list of wizard index steps will be partially defined. This means that a \"...\" entry will be appended at the bottom.");
        property.setVisibilityDiscriminator(newOnlyVisibility);

        parentProperty.addChild(property);
    }

    private void addMaxWidthProperty(StyleProperty parentProperty) {
        // The maximum width is stored on WizardIndexConfig and is shown only for NEW, like every
        // child apart from the step key.
        StyleProperty property = new StyleProperty<Integer>(maxWidthProperty, Integer.class) {
            public Integer getDefaultValue() {
                return WizardIndexConfig.DEFAULT_MAX_WIDTH;
            }
            public void setCurrentValue(Integer maxWidth) {
                ((BeanScreenConfig)getBean()).getWizardIndexConfig().setMaxWidth(maxWidth);
            }

            public Integer getCurrentValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexConfig().getMaxWidth();
            }
        };
        property.setDisplayName("Maximum width");
        property.setDescription("The maximum width of the wizard index in pixels. The preferred with is determined by the longest step name, the maximum width is an upper bound for the actual width.");
        property.setVisibilityDiscriminator(newOnlyVisibility);

        parentProperty.addChild(property);
    }

    private void addMinWidthProperty(StyleProperty parentProperty) {
        // Counterpart of the maximum width, with its default from
        // WizardIndexConfig.DEFAULT_MIN_WIDTH.
        StyleProperty property = new StyleProperty<Integer>(minWidthProperty, Integer.class) {
            public Integer getDefaultValue() {
                return WizardIndexConfig.DEFAULT_MIN_WIDTH;
            }
            public void setCurrentValue(Integer minWidth) {
                ((BeanScreenConfig)getBean()).getWizardIndexConfig().setMinWidth(minWidth);
            }

            public Integer getCurrentValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexConfig().getMinWidth();
            }
        };
        property.setDisplayName("Minimum width");
        property.setDescription("The minimum width of the wizard index in pixels. The preferred with is determined by the longest step name, the minimum width is a lower bound for the actual width.");
        property.setVisibilityDiscriminator(newOnlyVisibility);

        parentProperty.addChild(property);
    }

    private void addNumberedProperty(StyleProperty parentProperty) {
        // Numbered flag of the new wizard index, read and written on WizardIndexConfig.
        StyleProperty property = new StyleProperty<Boolean>(numberedProperty, Boolean.class) {
            public Boolean getDefaultValue() {
                return WizardIndexConfig.DEFAULT_NUMBERED;
            }
            public void setCurrentValue(Boolean numbered) {
                ((BeanScreenConfig)getBean()).getWizardIndexConfig().setNumbered(numbered);
            }

            public Boolean getCurrentValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexConfig().isNumbered();
            }
        };
        property.setDisplayName("Numbered");
        property.setDescription("If selected, the steps in the wizard index are numbered.");
        property.setVisibilityDiscriminator(newOnlyVisibility);

        parentProperty.addChild(property);
    }

    private void addBackgroundColorProperty(StyleProperty parentProperty) {
        // Background color of the new wizard index, with its default taken from WizardIndexConfig.
        StyleProperty property = new StyleProperty<Color>(backgroundProperty, Color.class) {
            public Color getDefaultValue() {
                return WizardIndexConfig.DEFAULT_BACKGROUND;
            }
            public void setCurrentValue(Color background) {
                ((BeanScreenConfig)getBean()).getWizardIndexConfig().setBackground(background);
            }

            public Color getCurrentValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexConfig().getBackground();
            }
        };
        property.setDisplayName("Background color");
        property.setDescription("The background color for the index panel. Set to \"None\" to restore the default color.");
        property.setVisibilityDiscriminator(newOnlyVisibility);

        parentProperty.addChild(property);
    }

    private void addForegroundColorProperty(StyleProperty parentProperty) {
        // Foreground color of the new wizard index, stored through setForeground.
        StyleProperty property = new StyleProperty<Color>(foregroundProperty, Color.class) {
            public Color getDefaultValue() {
                return WizardIndexConfig.DEFAULT_FOREGROUND;
            }

            public void setCurrentValue(Color background) {
                ((BeanScreenConfig)getBean()).getWizardIndexConfig().setForeground(background);
            }

            public Color getCurrentValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexConfig().getForeground();
            }
        };
        property.setDisplayName("Foreground color");
        property.setDescription("The foreground color for the index panel. Set to \"None\" to restore the default color.");
        property.setVisibilityDiscriminator(newOnlyVisibility);

        parentProperty.addChild(property);
    }

    private StyleProperty addBackgroundImageProperty(StyleProperty parent) {
        // Same pattern as the script properties: getPathText is empty, the default path is the
        // stored background image, and setPathText writes the chosen path back.
        ExternalFileProperty property = new ExternalFileProperty(backgroundImageProperty) {
            @Override
            protected String getPathText() {
                return "";
            }
            @Override
            protected String getDefaultPathText() {
                return ((BeanScreenConfig)getBean()).getWizardIndexConfig().getBackgroundImage();
            }

            @Override
            protected void setPathText(String path) {
                ((BeanScreenConfig)getBean()).getWizardIndexConfig().setBackgroundImage(path);
            }
        };
        // The chooser stores the file as an external reference and selects files only, with the
        // all-files patterns.
        ContentTypeOption editorContext = new ContentTypeOption(FileStorageMode.EXTERNAL, FileSelectionMode.FILES_ONLY.getJFileChooserMode(), "All files", FileChooserButtons.ALL_FILES_PATTERNS, FileContentType.OTHER, true, "");
        property.setEditorContext(editorContext);
        property.setDisplayName("Background image");
        property.setDescription("The image file for the background of the wizard index panel. Leave empty if no background image is required.");
        property.setVisibilityDiscriminator(newOnlyVisibility);

        // The property is returned so that onPropertiesLoaded can attach the anchor under it.
        parent.addChild(property);
        return property;
    }

    private void addBackgroundImageAnchorProperty(StyleProperty parent) {
        // Anchor of the background image, edited through the "defaultEnumContext" context.
        StyleProperty property = new StyleProperty<Anchor>(backgroundImageAnchorProperty, Anchor.class) {
            public Anchor getDefaultValue() {
                return WizardIndexConfig.DEFAULT_BACKGROUND_IMAGE_ANCHOR;
            }
            public void setCurrentValue(Anchor anchor) {
                ((BeanScreenConfig)getBean()).getWizardIndexConfig().setBackgroundImageAnchor(anchor);
            }

            public Anchor getCurrentValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexConfig().getBackgroundImageAnchor();
            }
        };
        property.configureContexts("defaultEnumContext");
        property.setDisplayName("Image anchor");
        property.setDescription("The anchor for the background image. The default value is \"North\".");
        // only visible when a background image has been set
        property.setVisibilityDiscriminator((bean, value) -> value != null && !value.toString().isEmpty());

        parent.addChild(property);
    }

    private void addInitialKeyProperty(StyleProperty parent) {
        // Initial key of the new wizard index; it defaults to an empty string and is shown only
        // for NEW.
        StyleProperty property = new StyleProperty<String>(initialKeyProperty, String.class) {
            public String getDefaultValue() {
                return "";
            }
            public void setCurrentValue(String initialKey) {
                ((BeanScreenConfig)getBean()).getWizardIndexConfig().setInitialKey(initialKey);
            }

            public String getCurrentValue() {
                return ((BeanScreenConfig)getBean()).getWizardIndexConfig().getInitialKey();
            }
        };
        property.setDisplayName("Initial key");
        property.setDescription("The key of the step in the wizard index that should be initially selected. Leave empty to select the first step.");
        property.setVisibilityDiscriminator(newOnlyVisibility);

        parent.addChild(property);
    }

    /**
     * For each PromotableBeanConfig whose options are expandable and whose expandable name is not
     * empty, one expandable node is built and appended. An empty name skips the node, but an
     * ActionItem is still walked into. A config that is both promotable and an ActionItem
     * contributes its own node plus those of its members, so groups nested two deep are covered by
     * the recursion.
     */
    private void addPromotedProperties(List<Property> list, List<BeanConfig> actionConfigs) {
        for (BeanConfig beanConfig : actionConfigs) {
            if (beanConfig instanceof PromotableBeanConfig) {
                PromotableBeanConfig promotedBeanConfig = (PromotableBeanConfig)beanConfig;
                PromotionOptions options = promotedBeanConfig.getPromotionOptions();
                if (options.isExpandable()) {
                    String expandableName = options.getExpandableName();
                    if (!expandableName.isEmpty()) {
                        // A new node is made for each qualifying action, with no check for an
                        // earlier node of the same name.
                        ExpandableProperty expandableProperty = new ExpandableProperty(expandableName);
                        expandableProperty.setCategory("__i4j_promoted_subcategories");
                        attachBeanProperties(promotedBeanConfig, expandableProperty);
                        list.add(expandableProperty);
                    }
                }
            }
            // recurse into action groups
            if (beanConfig instanceof ActionItem) {
                addPromotedProperties(list, ((ActionItem)beanConfig).getBeanConfigs());
            }
        }
    }

    private void attachBeanProperties(PromotableBeanConfig promotedBeanConfig, ExpandableProperty expandableProperty) {
        // Each bean property is matched to its descriptor by name, given a category, and added
        // under the child of the expandable node for that category, which attachTo creates when it
        // is missing.
        List<Property> beanProperties = collectPromotedProperties(promotedBeanConfig);
        PropertyDescriptor[] propertyDescriptors = promotedBeanConfig.getBeanClassInfo().getBeanInfo().getPropertyDescriptors();
        for (Property beanProperty : beanProperties) {
            PropertyDescriptor descriptor = findDescriptor(beanProperty.getName(), propertyDescriptors);
            String categoryProperty = getCategory(descriptor, beanProperty);
            Property attachTo = attachTo(expandableProperty, categoryProperty);
            attachTo.addChild(beanProperty);
        }
        // a single category level is collapsed so its children appear directly
        List children = expandableProperty.getChildren();
        // Example: if all properties fall in one category, the node first holds that single
        // category child, which is then dropped and its properties are moved up. With two
        // categories both children stay. A null child list leaves the node as it is.
        if (children != null && children.size() == 1) {
            Property rootProperty = (Property)children.getFirst();
            // The children are cleared before the move so that the category node itself does not
            // remain beside its former children.
            expandableProperty.removeAllChildren();
            List<Property> moreChildren = rootProperty.getChildren();
            if (moreChildren != null) {
                for (Object moreChild : moreChildren) {
                    expandableProperty.addChild(moreChild);
                }
            }
        }
    }

    /** The properties of the promoted config's bean, as its own bean panel lists them. */
    private List<Property> collectPromotedProperties(PromotableBeanConfig promotedBeanConfig) {
        List<Property> properties = new ArrayList<>();
        // A new HashMap is passed on each call, so nothing from an earlier promoted action is
        // reused. The cast fixes the target type of the method reference to Predicate.
        collectProperties(promotedBeanConfig.getBeanClassInfo(), properties, new HashMap<>(), (Predicate<PropertyDescriptor>) this::isActionListKeyed);
        return properties;
    }

    /** The child of the group that stands for the category, added when it is missing. */
    private Property attachTo(ExpandableProperty group, String category) {
        // A linear search where the first child whose name equals the category wins;
        // Objects.equals also lets a null category match. Example: properties in categories "A",
        // "B", "A" give two children, with "A" holding two properties.
        List<?> children = group.getChildren();
        if (children != null) {
            for (Object child : children) {
                if (child instanceof Property property && Objects.equals(category, property.getName())) {
                    return property;
                }
            }
        }
        ExpandableProperty categoryProperty = new ExpandableProperty(category);
        group.addChild(categoryProperty);
        return categoryProperty;
    }

    @Override
    public ElementEditorPanel getContext() {
        // Returns the same step that getStep casts from the base context.
        return getStep();
    }

    @Override
    protected BeanConfig wrapConfig(BeanConfig config) {
        // Delegates to toScreenConfig, so the same cast rule applies.
        return toScreenConfig(config);
    }
}
