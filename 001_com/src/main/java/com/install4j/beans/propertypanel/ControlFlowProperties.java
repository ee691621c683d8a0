/*
 * Adds a control-flow category to a style container's property sheet once the base properties have
 * loaded. It adds a boolean condition-expression script, a rollback-barrier checkbox, and an
 * exit-code field nested under that checkbox. Each property reads and writes the panel's current
 * bean, cast to StyleContainerConfig, through an anonymous subclass, so this class keeps no copies
 * of the values. Subclasses only supply the item phrase used in the condition's description.
 */
package com.install4j.beans.propertypanel;

import com.install4j.config.beans.StyleContainerConfig;
import com.install4j.propertyeditor.ScriptEditorContext;
import com.jidesoft.grid.Property;

import java.util.List;

public abstract class ControlFlowProperties<T extends StyleContainerConfig> extends StyleOptionsBase<T> {
    public static final String CONTROL_FLOW_CATEGORY = "Control Flow";

    /**
     * Keys under which the rollback barrier property and its exit-code child are created.
     */
    public static final String ROLLBACK_BARRIER_KEY = "__install4j$rollbackBarrier";
    public static final String ROLLBACK_BARRIER_TYPE_KEY = "__install4j$rollbackBarrierType";

    /**
     * Order values passed to the three property constructors; the exit code's 11 comes right after
     * the barrier's 10.
     */
    private static final Integer CONDITION_EXPRESSION_ORDER = 0;
    private static final Integer ROLLBACK_BARRIER_ORDER = 10;
    private static final Integer ROLLBACK_BARRIER_TYPE_ORDER = 11;

    protected ControlFlowProperties(ElementEditorPanel panel) {
        super(panel);
    }

    /**
     * Inserted after the root config's display name, so it must finish the sentence that begins
     * "decide whether the <name>".
     */
    protected abstract String getItemName();

    /**
     * The superclass handles the list first, then the properties are added in a fixed order.
     * configureEditors needs the barrier property that addRollbackBarrierProperty returns, because
     * the exit code is attached to it as a child rather than added to the list.
     */
    @Override
    protected void onPropertiesLoaded(List<Property> properties) {
        super.onPropertiesLoaded(properties);
        applyEditors(properties);
        Property rollbackBarrierProperty = addRollbackBarrierProperty(properties);
        configureEditors(rollbackBarrierProperty);
    }

    private void applyEditors(List<Property> newProperties) {
        // Edits the bean's condition expression. getScriptText returns an empty string,
        // getDefaultScriptText returns the stored expression, and each edit is written straight
        // back through setConditionExpression.
        Property conditionExpression = new ScriptValueProperty("__install4j$conditionExpression", CONDITION_EXPRESSION_ORDER) {
            @Override
            protected String getScriptText() {
                return "";
            }

            @Override
            protected String getDefaultScriptText() {
                return ((StyleContainerConfig)ControlFlowProperties.this.getBean()).getConditionExpression(false);
            }

            @Override
            protected void setScriptText(String newText) {
                ((StyleContainerConfig)ControlFlowProperties.this.getBean()).setConditionExpression(newText);
            }
        };
        conditionExpression.setCategory(CONTROL_FLOW_CATEGORY);
        conditionExpression.setDisplayName("Condition expression");
        // Declares the script's result type as boolean, which matches the description's rule that
        // a false result skips the element.
        conditionExpression.setEditorContext(new ScriptEditorContext(boolean.class, null));
        // The root config's display name, read with the false argument, is used twice in the
        // description below.
        String xyz = this.getRootConfig().getDisplayName(false);
        conditionExpression.setDescription("This expression is evaluated to decide whether the " + xyz + " " + this.getItemName() + ". If the expression or script returns false, the current " + xyz + " will be skipped. This expression or script should not have any side-effects, it will be called while another screen is still being displayed.");
        newProperties.add(conditionExpression);
    }

    protected Property addRollbackBarrierProperty(List<Property> newProperties) {
        // Boolean barrier flag with a default of false. The generic value accessors delegate to
        // the typed methods, so setCurrentValue expects a Boolean and fails with a
        // ClassCastException on any other type.
        Property rollbackBarrier = new StyleProperty(ROLLBACK_BARRIER_KEY, Boolean.class, ROLLBACK_BARRIER_ORDER) {
            public Boolean defaultBoolean() {
                return false;
            }

            public void applyBoolean(Boolean b) {
                ((StyleContainerConfig)ControlFlowProperties.this.getBean()).setRollbackBarrier(b);
            }

            public Boolean currentBoolean() {
                return ((StyleContainerConfig)ControlFlowProperties.this.getBean()).isRollbackBarrier();
            }

            @Override
            public void setCurrentValue(Object value) {
                this.applyBoolean((Boolean)value);
            }

            @Override
            public Object getCurrentValue() {
                return this.currentBoolean();
            }

            @Override
            public Object getDefaultValue() {
                return this.defaultBoolean();
            }
        };
        rollbackBarrier.setCategory(CONTROL_FLOW_CATEGORY);
        rollbackBarrier.setDisplayName("Rollback barrier");
        rollbackBarrier.setDescription("If the " + getRootConfig().getDisplayName(false) + " should be a rollback barrier. When a rollback barrier is completed, none of the preceding actions will be rolled back. " +
                "You can use this property to prevent an incomplete rollback of complex changes or to protect actions from rollback when the user hits \"Cancel\" in the post-install phase.");
        newProperties.add(rollbackBarrier);
        // Returned so that configureEditors can attach the exit-code property beneath it.
        return rollbackBarrier;
    }

    protected void configureEditors(Property rollbackBarrierProperty) {
        // Exit code for the barrier, with a default of 1, read and written through the bean's
        // rollback-barrier exit-code accessors. As with the barrier, setCurrentValue casts its
        // argument, here to Integer.
        StyleProperty rollbackBarrierType = new StyleProperty(ROLLBACK_BARRIER_TYPE_KEY, Integer.class, ROLLBACK_BARRIER_TYPE_ORDER) {
            public Integer defaultInteger() {
                return 1;
            }

            public void applyInteger(Integer i) {
                ((StyleContainerConfig)ControlFlowProperties.this.getBean()).setRollbackBarrierExitCode(i);
            }

            public Integer currentInteger() {
                return ((StyleContainerConfig)ControlFlowProperties.this.getBean()).getRollbackBarrierExitCode();
            }

            @Override
            public void setCurrentValue(Object value) {
                this.applyInteger((Integer)value);
            }

            @Override
            public Object getCurrentValue() {
                return this.currentInteger();
            }

            @Override
            public Object getDefaultValue() {
                return this.defaultInteger();
            }
        };
        rollbackBarrierType.setCategory(CONTROL_FLOW_CATEGORY);
        rollbackBarrierType.setDisplayName("Exit code");
        rollbackBarrierType.setDescription("If the \"Rollback barrier\" property is selected, and a rollback terminates at this " + this.getRootConfig().getDisplayName(false) + ", this property determines the exit code of the installer. " +
                "By default, reaching a rollback barrier during a rollback is considered a success, but you can signal a failure by specifying a non-zero exit code here.");
        // Shows the exit code only while the parent barrier's value is Boolean.TRUE; false or null
        // hide it.
        rollbackBarrierType.setVisibilityDiscriminator((bean, value) -> value == Boolean.TRUE);
        // Added as the barrier's child instead of to the property list, so it appears only nested
        // under the checkbox.
        rollbackBarrierProperty.addChild(rollbackBarrierType);
    }
}
