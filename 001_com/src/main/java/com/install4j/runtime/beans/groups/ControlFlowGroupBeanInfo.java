/*
 * Describes the editable properties of control-flow groups: a condition script, a loop switch, and
 * loop index and loop expression settings nested under that switch. Subclasses supply wording
 * through getActivationExpression and getBeanTypeName, which the constructor calls while building
 * the description texts. A listener on the loop property reacts when looping is switched on. It
 * walks every action inside the group, including those in nested screens and containers, and
 * offers to make all of them executable multiple times.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.Dialogs;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanConfigAware;
import com.install4j.config.beans.BeanConfigContainer;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.Localized;
import com.welneria.internal.gui.DialogOption;
import com.welneria.internal.gui.WindowUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Abstract base that subclasses finish by naming the bean type and its activation wording. The
 * constructor builds every descriptor at construction time, so each subclass instance carries all
 * of them.
 */
public abstract class ControlFlowGroupBeanInfo extends GroupBeanInfo {
    /**
     * These strings are the property names handed to the descriptor factories. PROPERTY_LOOP is
     * also the parent key under which the nested loop settings are reparented.
     */
    private static final String PROPERTY_CONDITION_EXPRESSION = "conditionExpression";

    private static final String PROPERTY_LOOP_EXPRESSION = "loopExpression";
    private static final String PROPERTY_LOOP = "loop";
    private static final String PROPERTY_LOOP_INDEX_START = "loopIndexStart";
    private static final String PROPERTY_LOOP_INDEX_STEP = "loopIndexStep";
    private static final String PROPERTY_LOOP_INDEX_VARIABLE_NAME = "loopIndexVariableName";

    /**
     * Descriptors are added in a fixed order: the condition first, then the loop switch, then its
     * four children. The children name PROPERTY_LOOP as their parent, so the loop descriptor is
     * added ahead of them.
     */
    protected ControlFlowGroupBeanInfo(String nameWithSpaces, @Localized String description, Class<? extends ControlFlowGroup> beanClass, ConfigType contentType) {
        super(nameWithSpaces, description, beanClass, contentType);

        // The description is assembled at construction time. With nameWithSpaces "Action Group",
        // its last sentence reads "the entire action group will be skipped". The script must
        // return boolean and receives no extra script parameters.
        addPropertyDescriptor(categoryControlFlow(ScriptPropertyDescriptor.create(PROPERTY_CONDITION_EXPRESSION,
                getBeanClass(),
                "Condition expression",
                "This expression is evaluated just before the " + getBeanTypeName() + " " + getActivationExpression() + ". " +
                        "If the expression or script returns <tt>false</tt>, the entire " + nameWithSpaces.toLowerCase() + " will be skipped.", boolean.class, null)));

        // A new LoopPropertyChangeListener is attached to this descriptor, so each bean info
        // instance has its own listener. Of the loop settings, only this top-level descriptor is
        // put into the Control Flow category. The other four are reparented under it instead.
        addPropertyDescriptor(categoryControlFlow(Install4JPropertyDescriptor.create(PROPERTY_LOOP, getBeanClass(), "Loop",
                "If selected, the " + getBeanTypeName() + " group will be looped. With the child properties you can set an expression that " +
                        "terminates the loop and configure a loop index that is available inside the loop." +
                        "<p><b>Note:</b> If actions should be repeated in a loop, their \"Can be executed multiple times\" property has to " +
                        "be selected. If form components in a screen should be re-initialized on each loop, their \"Reset initialization on previous\" " +
                        "property has to be selected.</p>").setPropertyChangeListener(new LoopPropertyChangeListener())));

        // Reparenting under PROPERTY_LOOP nests the start value beneath the Loop property rather
        // than listing it at top level.
        addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_LOOP, Install4JPropertyDescriptor.create(PROPERTY_LOOP_INDEX_START, getBeanClass(), "Loop index start value",
                "The start value for the loop index variable that is passed to the \"Loop expression\"")));

        addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_LOOP, Install4JPropertyDescriptor.create(PROPERTY_LOOP_INDEX_STEP, getBeanClass(), "Loop index step",
                "The step for the loop index variable that is passed to the \"Loop expression\". At the end of each " +
                        "loop, this step is added to the loop index. It is added before the \"Loop expression\" " +
                        "is evaluated. To decrement, specify a negative value.")));

        // The loop script returns boolean and receives the current loop index as an int parameter
        // named "index".
        addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_LOOP, ScriptPropertyDescriptor.create(PROPERTY_LOOP_EXPRESSION, getBeanClass(),
                "Loop expression",
                "This expression is evaluated when the end of the " + nameWithSpaces.toLowerCase() + " is reached. " +
                        "If it returns <tt>true</tt>, all " + getBeanTypeName() + "s will be repeated. " +
                        "If you leave the expression empty, no loop will be performed.", boolean.class, new ScriptParameter[]{new ScriptParameter("index", int.class)})));

        // The index is declared to be stored as an Integer through setVariableValueClass.
        addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_LOOP, Install4JPropertyDescriptor.create(PROPERTY_LOOP_INDEX_VARIABLE_NAME,
                getBeanClass(),
                "Loop index variable name",
                "If you want to use the loop index in a " + getBeanTypeName() + " that is contained in the group, " +
                        "you can optionally save the value to an installer variable. " +
                        "Specify the variable name to which the value should be saved as a <tt>java.lang.Integer</tt>.", "variableName").setVariableValueClass(Integer.class)));
    }

    /**
     * Called from the base constructor, so implementations must not depend on subclass instance
     * fields. Those fields are not yet assigned at that point.
     */
    protected abstract String getActivationExpression();

    /**
     * Also called during construction, and used in several descriptions, for example "all <type>s
     * will be repeated". The same limit on instance fields applies.
     */
    protected abstract String getBeanTypeName();

    /**
     * Sets the category in place and returns the same descriptor, so a create call can be wrapped
     * inline when it is passed to addPropertyDescriptor.
     */
    protected Install4JPropertyDescriptor categoryControlFlow(Install4JPropertyDescriptor install4JPropertyDescriptor) {
        install4JPropertyDescriptor.setPropertyCategory("Control Flow");
        return install4JPropertyDescriptor;
    }

    // When looping is switched on, offers to make all contained actions executable multiple times
    private static class LoopPropertyChangeListener implements BeanConfigAware, PropertyChangeListener {
        /**
         * Injected through BeanConfigAware. propertyChange casts it to BeanConfigContainer, so it
         * must be set to a container before any loop change arrives.
         */
        private BeanConfig beanConfig;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only a change to true does anything, and turning the loop off leaves actions
            // untouched. The cast unboxes, so the event's new value must be a non-null Boolean.
            if ((Boolean) evt.getNewValue()) {
                List<ActionConfig> actionConfigs = new ArrayList<>();
                collectActionConfigs(((BeanConfigContainer) beanConfig).getBeanConfigs(), actionConfigs);
                // The question appears only if at least one collected action lacks multi-exec.
                // With no actions, or all already multi-exec, nothing is shown.
                if (actionConfigs.stream().anyMatch(ac -> !ac.isMultiExec())) {
                    if (Dialogs.showEnumDialog(WindowUtil.getParentComponent(), "Actions should be executable multiple times", "Some actions that are contained in the action group cannot be executed multiple times.\n\n" +
                                    "Do you want to select the \"Can be executed multiple times\" property of all contained actions?",
                            DialogOption.YES, DialogOption.NO, JOptionPane.QUESTION_MESSAGE).isConfirmed()) {
                        // Only runs after the user confirms. Declining leaves every action
                        // unchanged.
                        int changedActions = adjustActions(actionConfigs);
                        // The count chooses the wording. For example, 3 gives "3 actions have been
                        // adjusted" and 1 gives "1 action has been adjusted".
                        Dialogs.showInfoDialog(WindowUtil.getParentComponent(), changedActions + " " + (changedActions > 1 ? "actions have" : "action has") + " been adjusted.", null, JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        }

        /**
         * Sets multi-exec only on actions where it is false and counts those. Actions already set
         * are skipped, so running it again returns 0.
         */
        private int adjustActions(List<ActionConfig> actionConfigs) {
            int changedActions = 0;
            for (ActionConfig actionConfig : actionConfigs) {
                if (!actionConfig.isMultiExec()) {
                    actionConfig.setMultiExec(true);
                    changedActions++;
                }
            }
            return changedActions;
        }

        /**
         * Recursive depth-first walk that appends into the shared list. The ActionConfig test
         * comes first, so an action is never descended into. BeanScreenConfig is tested before
         * BeanConfigContainer, so a screen contributes its getActions list. Any other bean type is
         * ignored.
         */
        private void collectActionConfigs(List<BeanConfig> beanConfigs, List<ActionConfig> actionConfigs) {
            for (BeanConfig beanConfig : beanConfigs) {
                if (beanConfig instanceof ActionConfig) {
                    actionConfigs.add((ActionConfig) beanConfig);
                } else if (beanConfig instanceof BeanScreenConfig) {
                    collectActionConfigs(((BeanScreenConfig) beanConfig).getActions(), actionConfigs);
                } else if (beanConfig instanceof BeanConfigContainer) {
                    collectActionConfigs(((BeanConfigContainer) beanConfig).getBeanConfigs(), actionConfigs);
                }
            }
        }

        @Override
        public void setBeanConfig(BeanConfig beanConfig) {
            this.beanConfig = beanConfig;
        }
    }
}
