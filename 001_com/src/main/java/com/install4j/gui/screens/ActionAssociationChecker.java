/*
 * Decides what happens with an action that a screen bean's descriptor names as associated with it,
 * and may offer to add that action to a target screen. createItem wraps the chosen bean in a
 * BeanScreenConfig. checkAssociation passes it to checkAssociatedAction, which reads the
 * descriptor attributes and branches into addAssociatedScreen or showAdditionalActionsNote. Each
 * path returns true and lets the association go ahead; the only exception is a Cancel answer in
 * the prompt, which returns false.
 */
package com.install4j.gui.screens;

import com.welneria.internal.gui.YesNoCancel;
import com.welneria.internal.util.ObjectCopier;
import com.install4j.Dialogs;
import com.install4j.api.actions.Action;
import com.install4j.api.beaninfo.ActionInitializer;
import com.install4j.api.beans.Bean;
import com.install4j.api.screens.Screen;
import com.install4j.beans.propertypanel.BeanActionHelper;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.ExpandableRowHolder;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import javax.swing.JOptionPane;

public class ActionAssociationChecker extends BeanActionHelper {

    public ActionAssociationChecker(BeanTreeTableSelector selector) {
        super(selector);
    }

    /**
     * The cast to Screen means any bean that is not a Screen fails here with a ClassCastException.
     */
    protected BeanScreenConfig createScreen(Bean bean) {
        return new BeanScreenConfig(getConfiguration(), (Screen) bean);
    }

    @Override
    protected boolean checkAssociation(BeanConfig beanConfig, ExpandableRowHolder rowHolder) {
        return canAssociate((BeanScreenConfig) beanConfig, rowHolder);
    }

    protected boolean canAssociate(BeanScreenConfig bean, ExpandableRowHolder rowHolder) {
        // True lets the association proceed; false comes only from a cancelled prompt in
        // addAssociatedScreen.
        return checkAssociatedAction(bean);
    }

    private boolean checkAssociatedAction(BeanScreenConfig bean) {
        BeanDescriptor beanDescriptor = bean.getBeanInfo().getBeanDescriptor();
        // With the default of "", a descriptor without an "associatedAction" attribute skips every
        // check and falls through to return true.
        String associatedAction = ObjectCopier.getStringValue(beanDescriptor, "associatedAction", "");
        if (!associatedAction.isEmpty()) {
            try {
                Class<? extends Action> associatedActionClass = findActionClass(associatedAction);
                // When hasBean reports the action class, nothing is prompted or added.
                if (hasBean(associatedActionClass)) {
                    return true;
                } else {
                    // Without a target screen attribute, the only possible step is the
                    // informational note. With one, the screen and action may be added.
                    String targetScreenClassName = ObjectCopier.getStringValue(beanDescriptor, "associatedActionTargetScreen", "");
                    if (targetScreenClassName.isEmpty()) {
                        showAdditionalActionsNote(associatedActionClass);
                        return true;
                    } else {
                        // Attributes that are absent fall back to appending rather than inserting
                        // first, no condition expression and no initializer.
                        return addAssociatedScreen(
                                associatedActionClass,
                                targetScreenClassName,
                                ObjectCopier.getBooleanValue(beanDescriptor, "associatedActionInsertFirst", false),
                                ObjectCopier.getStringValue(beanDescriptor, "associatedActionConditionExpression", null),
                                ObjectCopier.getValue(beanDescriptor, "associatedActionInitializer", null, ActionInitializer.class));
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a class lookup error or an IntrospectionException, is
                // printed and then treated as success, so the association still goes ahead.
                e.printStackTrace();
                return true;
            }
        }
        return true;
    }

    private boolean addAssociatedScreen(Class<? extends Action> associatedActionClass, String targetScreenClassName, boolean insertFirst, String conditionExpression, ActionInitializer actionInitializer) throws IntrospectionException {
        Class<? extends Screen> targetScreenClass = findScreenClass(targetScreenClassName);
        // A target screen already reported by hasBean ends the check without a prompt.
        if (hasBean(targetScreenClass)) {
            return true;
        } else {
            String targetScreenName = getBeanDisplayName(targetScreenClass);
            PropertyRow row = addBeanRow(targetScreenClass);
            // The prompt appears when addBeanRow returns no row for the target screen, or when
            // addBeanRowIn returns no row for the action inside the found row.
            if (row == null || addBeanRowIn(associatedActionClass, row) == null) {
                StringBuilder sb = new StringBuilder("This screen has an associated action. Do you wish to add the\n\n");
                sb.append(getBeanDisplayName(associatedActionClass));
                sb.append("\n\naction to the \"");
                sb.append(targetScreenName);
                sb.append("\" screen?");
                // The extra screen note is appended only when no target row exists, because
                // answering Yes then also creates the screen.
                if (row == null) appendScreenNote(sb, targetScreenName);
                YesNoCancel answer = Dialogs.showEnumDialog(getWindow(), "Add associated screen", sb.toString(), YesNoCancel.YES, YesNoCancel.CANCEL, JOptionPane.QUESTION_MESSAGE);
                // Yes adds the action, No changes nothing and returns true, and Cancel returns
                // false to stop the association.
                if (answer == YesNoCancel.YES) {
                    if (row == null) {
                        // addScreen runs through callWithBean for the target class. If it still
                        // yields no row, an error is shown and true is returned without adding the
                        // action.
                        row = getScreenContext().callWithBean(() -> addScreen(targetScreenClass), targetScreenClass);
                        if (row == null) {
                            Dialogs.showInfoDialog(getWindow(), "The target screen could not be created.", null, JOptionPane.ERROR_MESSAGE);
                            return true;
                        }
                    }
                    // The action goes into the existing or newly created row, using the insert
                    // position, condition and initializer read from the descriptor.
                    addActionWith(associatedActionClass, row, insertFirst, conditionExpression, actionInitializer);
                } else if (answer == YesNoCancel.CANCEL) {
                    return false;
                }
            }
        }
        return true;
    }

    private void showAdditionalActionsNote(Class<? extends Action> associatedActionClass) throws IntrospectionException {
        // The note is shown only when addBeanRow returns null for the action class.
        if (addBeanRow(associatedActionClass) == null) {
            StringBuilder sb = new StringBuilder("Note: This screen is only functional if you add\n\n");
            sb.append(getBeanDisplayName(associatedActionClass));
            sb.append("\n\nactions to any other screen after this screen.");
            Dialogs.showInfoDialog(getWindow(), "Additional actions required", sb.toString(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    @Override
    protected BeanConfig createItem(Bean bean) {
        return createScreen(bean);
    }
}
