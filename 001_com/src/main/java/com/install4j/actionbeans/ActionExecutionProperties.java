/*
 * Builds the property-sheet entries for an action's execution and error-handling settings, and
 * keeps the multi-execution flag in step with the failure strategy. After the base class loads the
 * property list, onPropertiesLoaded appends these entries in order: a multi-execution checkbox, a
 * failure-strategy enum entry carrying three ask-the-user boolean children, and an error-message
 * text entry. Each entry is an anonymous StyleProperty subclass with no fields of its own; it
 * reads and writes through getBean() on the ActionConfig being edited. The children are visible
 * only while the strategy is ASK_USER. applyPropertyChange offers to switch on multi-execution
 * when RETURN_TO_SCREEN is picked.
 */
package com.install4j.actionbeans;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BaseFrame;
import com.install4j.Dialogs;
import com.install4j.api.beaninfo.VisibilityDiscriminator;
import com.install4j.beans.propertypanel.ControlFlowProperties;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.StyleProperty;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.runtime.beans.actions.FailureStrategy;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyDescriptor;
import java.util.List;

public class ActionExecutionProperties extends ControlFlowProperties<ActionConfig> {
    public static final String ERROR_HANDLING_CATEGORY = "Error Handling";
    public static final String MULTI_EXEC_DISPLAY_NAME = "Can be executed multiple times";
    /**
     * applyPropertyChange and findProperty match entries by these key strings, so renaming one
     * breaks the lookup of its entry.
     */
    public static final String MULTI_EXEC_KEY = "__install4j$multiExec";
    public static final String FAILURE_STRATEGY_KEY = "__install4j$failureStrategy";
    public static final String FAILURE_ASK_RETRY_KEY = "__install4j$failureAskRetry";
    public static final String FAILURE_ASK_QUIT_KEY = "__install4j$failureAskQuit";
    public static final String FAILURE_ASK_IGNORE_KEY = "__install4j$failureAskIgnore";
    public static final String ASK_RETRY_DISPLAY_NAME = "Ask whether to retry the action";
    public static final String ASK_QUIT_DISPLAY_NAME = "Ask whether to quit";
    public static final String ASK_IGNORE_DISPLAY_NAME = "Ask whether to ignore the failure";
    /**
     * This paragraph is appended to the descriptions of the quit and ignore options as well, not
     * only the retry option.
     */
    @Localizable
    public static final String ASK_RETRY_DESCRIPTION = "<p>This is one button in a message dialog that shows the error message and the available options to react to the failure.</p>";
    /**
     * Passed as the third StyleProperty constructor argument; the three ask-the-user children use
     * the two-argument constructor and get no such value.
     */
    private static final Integer MULTI_EXEC_SIZE = 20;
    private static final Integer FAILURE_STRATEGY_SIZE = 0;
    private static final Integer ERROR_MESSAGE_SIZE = 10;
    /**
     * Shared visibility test for the three ask-the-user children. It compares the strategy value
     * by identity, which is exact for enum constants; any other strategy, or null, hides them.
     */
    private static final VisibilityDiscriminator ASK_USER_DISCRIMINATOR = (bean, value) -> value == FailureStrategy.ASK_USER;

    public ActionExecutionProperties(ElementEditorPanel elementEditorPanel) {
        super(elementEditorPanel);
    }

    @Override
    public ConfigType getRootConfig() {
        return ConfigType.ACTION;
    }

    @Override
    protected String getItemName() {
        return "is executed";
    }

    /**
     * A plain cast: a node that is not an ActionConfig throws ClassCastException. wrapConfig
     * relies on it.
     */
    protected ActionConfig toActionNode(BeanConfig node) {
        return (ActionConfig) node;
    }

    /**
     * The null test lets an override of addStyleProperties return null. That drops the strategy
     * entry together with its three children, while the error-message entry is still appended
     * last.
     */
    @Override
    protected void onPropertiesLoaded(List properties) {
        super.onPropertiesLoaded(properties);

        applyEditors(properties);

        Property failureStrategyProperty = addStyleProperties(properties);
        if (failureStrategyProperty != null) {
            addAskRetryProperty(failureStrategyProperty);
            isHidden(failureStrategyProperty);
            copyChildren(failureStrategyProperty);
        }

        addErrorMessageProperty(properties);
    }

    /**
     * The multi-execution checkbox goes under the Control Flow category, defaults to false, and
     * maps to setMultiExec/isMultiExec on the edited ActionConfig.
     */
    protected void applyEditors(List<Property> properties) {
        // Here and in the other anonymous subclasses, the typed getter and setter are reached only
        // through get/setCurrentValue. These cast the incoming Object, so a value of another type
        // throws ClassCastException.
        Property multiExec = new StyleProperty(MULTI_EXEC_KEY, Boolean.class, MULTI_EXEC_SIZE) {
            public Boolean defaultValue() {
                return false;
            }

            public void setBooleanValue(Boolean value) {
                ActionExecutionProperties.this.getBean().setMultiExec(value);
            }

            public Boolean getBooleanValue() {
                return ActionExecutionProperties.this.getBean().isMultiExec();
            }

            @Override
            public void setCurrentValue(Object v) {
                setBooleanValue((Boolean) v);
            }

            @Override
            public Object getCurrentValue() {
                return getBooleanValue();
            }

            @Override
            public Object getDefaultValue() {
                return defaultValue();
            }
        };
        multiExec.setCategory("Control Flow");
        multiExec.setDisplayName(MULTI_EXEC_DISPLAY_NAME);
        multiExec.setDescription("If the action can be executed multiple times. If unselected, the action will only be executed once and do nothing for subsequent invocations of the containing screen. The default settings for screens ensure that a screen with actions that cannot be executed multiple times is only shown once. However, if the \"Back button\" property is changed of if you skip screens programmatically, a screen might be shown multiple times.");
        properties.add(multiExec);
    }

    /**
     * Protected and returning the entry, so the caller can attach child properties to it. The
     * default comes from ActionConfig.DEFAULT_FAILURE_STRATEGY, and the editor context is built
     * from the FailureStrategy enum.
     */
    protected Property addStyleProperties(List<Property> properties) {
        EditorContext failureStrategyContext = getEnumContext(FailureStrategy.class);

        StyleProperty failureStrategyProperty = new StyleProperty(FAILURE_STRATEGY_KEY, FailureStrategy.class, FAILURE_STRATEGY_SIZE) {
            public FailureStrategy defaultValue() {
                return ActionConfig.DEFAULT_FAILURE_STRATEGY;
            }

            public void setFailureStrategyValue(FailureStrategy failureStrategy) {
                ActionExecutionProperties.this.getBean().setFailureStrategy(failureStrategy);
            }

            public FailureStrategy getFailureStrategyValue() {
                return ActionExecutionProperties.this.getBean().getFailureStrategy();
            }

            @Override
            public void setCurrentValue(Object v) {
                setFailureStrategyValue((FailureStrategy) v);
            }

            @Override
            public Object getCurrentValue() {
                return getFailureStrategyValue();
            }

            @Override
            public Object getDefaultValue() {
                return defaultValue();
            }
        };
        failureStrategyProperty.setCategory(ERROR_HANDLING_CATEGORY);
        failureStrategyProperty.setDisplayName("Failure strategy");
        // CONTINUE and RETURN_TO_SCREEN are concatenated into the help text, so their toString
        // values appear in it.
        failureStrategyProperty.setDescription("If an action fails (i.e. returns <tt>false</tt>), the installer or uninstaller can continue, quit, or ask the user what to do. If you select something other than \"" + FailureStrategy.CONTINUE + "\", you should enter an error message in the \"Error message\" property unless the action displays the error itself.<p>For \"" + FailureStrategy.RETURN_TO_SCREEN + "\", no further actions will be executed and the previous screen will be displayed again. If the action is contained in the \"Startup\" node, the first screen will be shown and in unattended mode the application will quit.</p>");
        failureStrategyProperty.setEditorContext(failureStrategyContext);
        properties.add(failureStrategyProperty);
        return failureStrategyProperty;
    }

    /**
     * The retry option is attached as a child of the strategy entry, not added to the list. It
     * defaults to true, sets no category, and is visible only under ASK_USER.
     */
    private void addAskRetryProperty(Property failureStrategyProperty) {
        StyleProperty askRetryProperty = new StyleProperty(FAILURE_ASK_RETRY_KEY, Boolean.class) {

            public Boolean defaultValue() {
                return true;
            }

            public void setBooleanValue(Boolean value) {
                ActionExecutionProperties.this.getBean().setFailureAskRetry(value);
            }

            public Boolean getBooleanValue() {
                return ActionExecutionProperties.this.getBean().isFailureAskRetry();
            }

            @Override
            public void setCurrentValue(Object v) {
                setBooleanValue((Boolean) v);
            }

            @Override
            public Object getCurrentValue() {
                return getBooleanValue();
            }

            @Override
            public Object getDefaultValue() {
                return defaultValue();
            }
        };
        askRetryProperty.setDisplayName(ASK_RETRY_DISPLAY_NAME);
        askRetryProperty.setDescription("If the action fails, ask the user whether to retry the action." + ASK_RETRY_DESCRIPTION);
        askRetryProperty.setVisibilityDiscriminator(ASK_USER_DISCRIMINATOR);
        failureStrategyProperty.addChild(askRetryProperty);
    }

    /**
     * Same pattern for the quit option, stored through setFailureAskQuit/isFailureAskQuit and
     * attached as the second child.
     */
    private void isHidden(Property failureStrategyProperty) {
        StyleProperty askQuitProperty = new StyleProperty(FAILURE_ASK_QUIT_KEY, Boolean.class) {

            public Boolean defaultValue() {
                return true;
            }

            public void setBooleanValue(Boolean value) {
                ActionExecutionProperties.this.getBean().setFailureAskQuit(value);
            }

            public Boolean getBooleanValue() {
                return ActionExecutionProperties.this.getBean().isFailureAskQuit();
            }

            @Override
            public void setCurrentValue(Object v) {
                setBooleanValue((Boolean) v);
            }

            @Override
            public Object getCurrentValue() {
                return getBooleanValue();
            }

            @Override
            public Object getDefaultValue() {
                return defaultValue();
            }
        };
        askQuitProperty.setDisplayName(ASK_QUIT_DISPLAY_NAME);
        askQuitProperty.setDescription("If the action fails, ask the user whether to quit the installer application." + ASK_RETRY_DESCRIPTION);
        askQuitProperty.setVisibilityDiscriminator(ASK_USER_DISCRIMINATOR);
        failureStrategyProperty.addChild(askQuitProperty);
    }

    /**
     * Same pattern for the ignore option, stored through setFailureAskIgnore/isFailureAskIgnore
     * and attached as the third child.
     */
    private void copyChildren(Property failureStrategyProperty) {
        StyleProperty askIgnoreProperty = new StyleProperty(FAILURE_ASK_IGNORE_KEY, Boolean.class) {

            public Boolean defaultValue() {
                return true;
            }

            public void setBooleanValue(Boolean value) {
                ActionExecutionProperties.this.getBean().setFailureAskIgnore(value);
            }

            public Boolean getBooleanValue() {
                return ActionExecutionProperties.this.getBean().isFailureAskIgnore();
            }

            @Override
            public void setCurrentValue(Object v) {
                setBooleanValue((Boolean) v);
            }

            @Override
            public Object getCurrentValue() {
                return getBooleanValue();
            }

            @Override
            public Object getDefaultValue() {
                return defaultValue();
            }
        };
        askIgnoreProperty.setDisplayName(ASK_IGNORE_DISPLAY_NAME);
        askIgnoreProperty.setDescription("If the action fails, ask the user whether to ignore the failure and continue." + ASK_RETRY_DESCRIPTION);
        askIgnoreProperty.setVisibilityDiscriminator(ASK_USER_DISCRIMINATOR);
        failureStrategyProperty.addChild(askIgnoreProperty);
    }

    /**
     * The base class applies the change first. Only a change of the strategy key to
     * RETURN_TO_SCREEN is examined further. The dialog text says this strategy only makes sense
     * for an action that can run more than once, so the user is offered to turn multi-execution
     * on. Declining keeps the new strategy and leaves the flag off.
     */
    @Override
    protected void applyPropertyChange(PropertyChangeEvent evt, PropertyDescriptor fd) {
        super.applyPropertyChange(evt, fd);
        if (evt.getPropertyName().equals(FAILURE_STRATEGY_KEY)) {
            FailureStrategy newValue = (FailureStrategy) evt.getNewValue();
            if (newValue == FailureStrategy.RETURN_TO_SCREEN) {
                Property multiExecProperty = findProperty(MULTI_EXEC_KEY);
                // No dialog appears when findProperty finds no multi-execution entry, or when the
                // flag is already true.
                if (multiExecProperty != null && !(Boolean) multiExecProperty.getValue()) {
                    if (Dialogs.showEnumDialog(BaseFrame.getActiveFrame(), "Action only executes once", "This setting only makes sense if the action can execute multiple times.\n" +
                            "Do you want to set the \"" + multiExecProperty.getDisplayName() + "\" property of the action to \"true\"?", Answer.YES, Answer.NO, 3).isYes()) {
                        // refreshProperty follows setValue so the displayed entry reflects the new
                        // flag.
                        multiExecProperty.setValue(true);
                        refreshProperty(multiExecProperty);
                    }
                }
            }
        }
    }

    /**
     * A text entry in the Error Handling category with an empty default, read through
     * getErrorMessage(false). Its key is written inline rather than as a constant, and nothing in
     * this class looks it up.
     */
    private void addErrorMessageProperty(List<Property> properties) {
        Property errorMessageProperty = new StyleProperty("__install4j$errorMessage", String.class, ERROR_MESSAGE_SIZE) {
            public String defaultValue() {
                return "";
            }

            public void setStringValue(String value) {
                ActionExecutionProperties.this.getBean().setErrorMessage(value);
            }

            public String getStringValue() {
                return ActionExecutionProperties.this.getBean().getErrorMessage(false);
            }

            @Override
            public void setCurrentValue(Object v) {
                setStringValue((String) v);
            }

            @Override
            public Object getCurrentValue() {
                return getStringValue();
            }

            @Override
            public Object getDefaultValue() {
                return defaultValue();
            }
        };
        errorMessageProperty.setCategory(ERROR_HANDLING_CATEGORY);
        errorMessageProperty.setDisplayName("Error message");
        errorMessageProperty.setDescription("If the action fails, this error message is displayed to the user. Otherwise the action fails silently.");
        properties.add(errorMessageProperty);
    }

    /**
     * Gives the base class its typed view of a node through toActionNode's cast.
     */
    @Override
    protected ActionConfig wrapConfig(BeanConfig config) {
        return toActionNode(config);
    }
}
