/*
 * Creates action configs for the tree and, before a new action is accepted, runs a chain of checks
 * driven by attributes on the action's BeanDescriptor. checkPrerequisites joins the checks with &&
 * in a fixed order, so the first one returning false ends the chain. Mostly this happens when the
 * user picks Cancel in a check's dialog. Each check may offer to add related items: a recommended
 * target screen, a startup link or action, a confirmation checkbox, an associated screen, or a
 * privileges request. State is shared through the tree selector from getScreenContext and the
 * ExpandableRowHolder. checkRecommendedAction can replace the held row, and the later
 * screen-dependent checks then read that new row.
 */
package com.install4j.actionbeans;

import com.welneria.internal.gui.YesNoCancel;
import com.welneria.internal.util.ObjectCopier;
import com.install4j.Dialogs;
import com.install4j.api.actions.Action;
import com.install4j.api.beans.Bean;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.beans.propertypanel.BeanActionHelper;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.ExpandableRowHolder;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.LinkConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.runtime.beans.actions.misc.RequestPrivilegesAction;
import com.install4j.runtime.beans.formcomponents.CheckboxComponent;
import com.install4j.runtime.beans.screens.AdditionalConfirmationsScreen;
import com.install4j.runtime.beans.screens.StartupScreen;
import com.install4j.runtime.beans.screens.SystemProgressScreen;
import com.jidesoft.grid.ExpandableRow;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.util.List;
import javax.swing.JOptionPane;

public class ActionPrerequisiteChecker extends BeanActionHelper {
    public ActionPrerequisiteChecker(BeanTreeTableSelector treePanel) {
        super(treePanel);
    }


    /**
     * The cast to Action throws ClassCastException for other beans. An action created while the
     * context is in a loop group starts with multi-execution on, so it is not limited to a single
     * run.
     */
    protected ActionConfig createActionNode(Bean e) {
        ActionConfig an = new ActionConfig(getConfiguration(), (Action) e);
        if (getScreenContext().isInLoopGroup()) {
            an.setMultiExec(true);
        }
        return an;
    }

    protected boolean checkPrerequisites(ActionConfig actionBeanConfig, ExpandableRowHolder rowHolder) {
        // The last three checks take no row holder and consult only the descriptor and the tree.
        return checkRecommendedAction(actionBeanConfig, rowHolder) && checkStartupLink(actionBeanConfig, rowHolder) && checkUninstallerAction(actionBeanConfig, rowHolder) && checkConfirmation(actionBeanConfig, rowHolder) && checkAssociatedScreen(actionBeanConfig) && checkStartupAction(actionBeanConfig) && checkFullPrivileges(actionBeanConfig);
    }

    /**
     * Only descriptors whose fullPrivilegesRequired attribute is true go further. The Startup
     * sequence is child 0 of the APPLICATION row. If it already holds a RequestPrivilegesAction,
     * directly or through a link, that action is tested with isAllRequested and the user may
     * update it; otherwise the user may add one. YES acts, CANCEL returns false, and any other
     * answer passes unchanged.
     */
    private boolean checkFullPrivileges(ActionConfig actionBeanConfig) {
        BeanDescriptor oBeanDesc = actionBeanConfig.getBeanInfo().getBeanDescriptor();
        boolean fullPrivilegesRequired = ObjectCopier.getBooleanAttribute(oBeanDesc, "fullPrivilegesRequired", false);
        if (!fullPrivilegesRequired) {
            return true;
        }
        PropertyRow rowOfConfigType = (PropertyRow) getScreenContext().findRowOfType(ConfigType.APPLICATION);
        BeanTreeTableSelector treePanel = getScreenContext();
        PropertyRow startupRow = (PropertyRow) rowOfConfigType.getChildAt(0);
        PropertyRow privilegesRow = treePanel.findRowOfClass(RequestPrivilegesAction.class, startupRow, true);
        // The descriptor's windowsOnly attribute, default false, is used both as the argument to
        // isAllRequested and as the value given to setAllRequested.
        boolean allRequested = ObjectCopier.getBooleanAttribute(oBeanDesc, "windowsOnly", false);
        if (privilegesRow != null) {
            RequestPrivilegesAction privilegesAction = findPrivilegesAction(privilegesRow);
            if (!privilegesAction.isAllRequested(allRequested)) {
                YesNoCancel choice = Dialogs.showEnumDialog(getWindow(), "Full privileges required", "This action requires full privileges.\n\nDo you want to change the existing \"Request privileges\" action\n" + "in the \"Startup\" sequence accordingly?", YesNoCancel.YES, YesNoCancel.CANCEL, JOptionPane.QUESTION_MESSAGE);
                if (choice == YesNoCancel.YES) {
                    privilegesAction.setAllRequested(allRequested);
                } else if (choice == YesNoCancel.CANCEL) {
                    return false;
                }
            }
        } else {
            YesNoCancel choice = Dialogs.showEnumDialog(getWindow(), "Full privileges required", "This action requires full privileges.\n\nDo you want to add an according \"Request privileges\" action\n" + "to the \"Startup\" sequence?", YesNoCancel.YES, YesNoCancel.CANCEL, JOptionPane.QUESTION_MESSAGE);
            if (choice == YesNoCancel.YES) {
                // The new action is inserted inside runWithBean. The row is then searched again so
                // the freshly created bean can receive the allRequested setting.
                treePanel.runWithBean(() -> {
                    addStartupAction(RequestPrivilegesAction.class, true);
                }, RequestPrivilegesAction.class);
                PropertyRow newPrivilegesRow = treePanel.findRowOfClass(RequestPrivilegesAction.class, startupRow, true);
                RequestPrivilegesAction privilegesAction = findPrivilegesAction(newPrivilegesRow);
                privilegesAction.setAllRequested(allRequested);
            } else if (choice == YesNoCancel.CANCEL) {
                return false;
            }
        }
        return true;
    }

    /**
     * A row may hold a LinkConfig; the link is followed once to its target before the bean is
     * fetched or created and cast.
     */
    private RequestPrivilegesAction findPrivilegesAction(PropertyRow privilegesRow) {
        BeanConfig property = privilegesRow.getProperty();
        if (property instanceof LinkConfig) {
            property = ((LinkConfig) property).getTarget();
        }
        return (RequestPrivilegesAction) property.getOrInstantiateBean();
    }

    /**
     * Applies only when the sequence has an opposite mode, the descriptor sets
     * complementaryStartupLink, and the selected screen is the startup screen. YES adds this same
     * ActionConfig under the first child row of the opposite mode's startup node. CANCEL returns
     * false; any other answer passes.
     */
    private boolean checkStartupLink(ActionConfig actionBeanConfig, ExpandableRowHolder rowHolder) {
        PropertyRow sn = getSelectedNode(rowHolder);
        BeanMode complementaryMode = getScreenSequence().getOpposite();
        if (complementaryMode != null && ObjectCopier.getBooleanAttribute(actionBeanConfig.getBeanInfo().getBeanDescriptor(), "complementaryStartupLink", false) && findScreenClass(sn.getProperty().getBeanClassName()) == StartupScreen.class) {
            StringBuilder msg = new StringBuilder();
            msg.append("It is recommended that you add a link in the ");
            msg.append(complementaryMode.getStartupNodeName());
            msg.append(" that points to\n");
            msg.append("the \"").append(actionBeanConfig.getBeanInfo().getBeanDescriptor().getDisplayName()).append("\" action.\n\nDo you want to add this link now?");
            YesNoCancel choice = Dialogs.showEnumDialog(getWindow(), "Link in startup node recommended", msg.toString(), YesNoCancel.YES, YesNoCancel.CANCEL, JOptionPane.QUESTION_MESSAGE);
            if (choice == YesNoCancel.YES) {
                addActionToScreen(actionBeanConfig, complementaryMode.getStartupNodeId());
            } else if (choice == YesNoCancel.CANCEL) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies only in the install sequence with the startup screen selected. The
     * complementaryStartupAction attribute names an action class that should also sit in the
     * uninstaller's startup node. If findActionNode finds none there, YES adds it, CANCEL returns
     * false, and other answers pass. An IntrospectionException while resolving the class is
     * printed and the check passes.
     */
    private boolean checkUninstallerAction(ActionConfig an, ExpandableRowHolder rowHolder) {
        PropertyRow sn = getSelectedNode(rowHolder);
        if (getScreenSequence() == BeanMode.INSTALL && findScreenClass(sn.getProperty().getBeanClassName()) == StartupScreen.class) {
            String uninstallerAction = ObjectCopier.getStringAttribute(an.getBeanInfo().getBeanDescriptor(), "complementaryStartupAction", null);
            if (uninstallerAction != null) {
                try {
                    Class<? extends Action> uninstallerActionClass = findActionClass(uninstallerAction);
                    if (findActionNode(uninstallerActionClass, BeanMode.UNINSTALL.getStartupNodeId()) == null) {
                        StringBuilder msg = new StringBuilder();
                        msg.append("It is recommended that you also add the \"");
                        msg.append(getBeanDisplayName(uninstallerActionClass));
                        msg.append("\"\nto the uninstaller>. Do you want to add this action now?");
                        YesNoCancel choice = Dialogs.showEnumDialog(getWindow(), "Uninstaller startup action recommended", msg.toString(), YesNoCancel.YES, YesNoCancel.CANCEL, JOptionPane.QUESTION_MESSAGE);
                        if (choice == YesNoCancel.YES) {
                            getScreenContext().runWithBean(() -> {
                                addActionById(uninstallerActionClass, BeanMode.UNINSTALL.getStartupNodeId(), false);
                            }, uninstallerActionClass);
                        } else return choice != YesNoCancel.CANCEL;
                    }
                } catch (IntrospectionException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * An empty associatedStartupAction means no requirement. Otherwise, if findStartupNode finds
     * no action of that class, YES adds one to the Startup sequence, CANCEL returns false, and
     * other answers pass. An IntrospectionException is printed and the check passes.
     */
    private boolean checkStartupAction(ActionConfig an) {
        String startupAction = ObjectCopier.getStringAttribute(an.getBeanInfo().getBeanDescriptor(), "associatedStartupAction", "");
        if (!startupAction.isEmpty()) {
            try {
                Class<? extends Action> actionClass = findActionClass(startupAction);
                BeanTreeTableSelector treePanel = getScreenContext();
                PropertyRow rn = findStartupNode(actionClass);
                if (rn == null) {
                    StringBuilder msg = new StringBuilder();
                    msg.append("It is recommended that you add the\n\n");
                    msg.append(getBeanDisplayName(actionClass));
                    msg.append("\n\nto the \"Startup\" action sequence. Do you want to add this action now?");
                    YesNoCancel choice = Dialogs.showEnumDialog(getWindow(), "Startup action recommended", msg.toString(), YesNoCancel.YES, YesNoCancel.CANCEL, JOptionPane.QUESTION_MESSAGE);
                    if (choice == YesNoCancel.YES) {
                        treePanel.runWithBean(() -> {
                            addStartupAction(actionClass, false);
                        }, actionClass);
                    } else return choice != YesNoCancel.CANCEL;
                }
            } catch (IntrospectionException e1) {
                e1.printStackTrace();
            }
        }
        return true;
    }

    /**
     * The parent id is that of the APPLICATION row. addActionById then inserts under its first
     * child, the same row findStartupNode searches.
     */
    private void addStartupAction(Class<? extends Action> actionClass, boolean isRequired) {
        PropertyRow startupActions = (PropertyRow) getScreenContext().findRowOfType(ConfigType.APPLICATION);
        addActionById(actionClass, startupActions.getProperty().getId(), isRequired);
    }

    /**
     * Adds nothing when findActionNode already finds the class under the parent, so repeated calls
     * do not duplicate it. Otherwise the action goes into the parent's first child row.
     */
    private void addActionById(Class<? extends Action> actionClass, String parentId, boolean isRequired) {
        PropertyRow actionRow = findActionNode(actionClass, parentId);
        if (actionRow == null) {
            PropertyRow parentRow = getScreenContext().findRowById(parentId);
            addActionWith(actionClass, (PropertyRow) parentRow.getChildAt(0), isRequired, null, null);
        }
    }

    /**
     * Does nothing when no row has the screen id. Otherwise the config goes into the screen row's
     * first child.
     */
    private void addActionToScreen(ActionConfig an, String screenId) {
        BeanTreeTableSelector treePanel = getScreenContext();
        PropertyRow row = treePanel.findRowById(screenId);
        if (row != null) {
            PropertyRow actionsRow = (PropertyRow) row.getChildAt(0);
            addConfigItem(an, actionsRow);
        }
    }

    /**
     * Returns null both when no row has the parent id and when no action of the class is found
     * under it.
     */
    private PropertyRow findActionNode(Class<? extends Action> actionClass, String parentId) {
        BeanTreeTableSelector treePanel = getScreenContext();
        PropertyRow source = treePanel.findRowById(parentId);
        if (source == null) {
            return null;
        }
        return treePanel.findRowOfClass(actionClass, source, true);
    }

    /**
     * Searches the first child of the APPLICATION row, which is the Startup sequence. Returns null
     * when the APPLICATION row is absent.
     */
    private PropertyRow findStartupNode(Class<? extends Action> actionClass) {
        PropertyRow rowOfConfigType = (PropertyRow) getScreenContext().findRowOfType(ConfigType.APPLICATION);
        if (rowOfConfigType == null) {
            return null;
        }
        return getScreenContext().findRowOfClass(actionClass, (PropertyRow) rowOfConfigType.getChildAt(0), true);
    }

    /**
     * Depth-first search through form components, descending into ActionItem groups, for a
     * CheckboxComponent already bound to the variable. checkConfirmation uses it to avoid adding a
     * second checkbox for the same variable.
     */
    private boolean hasCheckboxVariable(String variableName, List<BeanConfig> children) {
        for (BeanConfig c : children) {
            if (c instanceof FormComponentConfig) {
                FormComponent fc = ((FormComponentConfig) c).getOrInstantiateBean();
                if (fc instanceof CheckboxComponent && ((CheckboxComponent) fc).getVariableName().equals(variableName)) {
                    return true;
                }
            } else if (c instanceof ActionItem) {
                if (hasCheckboxVariable(variableName, ((ActionItem) c).getBeanConfigs())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * associatedConfirmation supplies the checkbox label; empty means no confirmation. The
     * checkbox goes onto the selected screen when that screen is a form container other than the
     * system progress screen. Otherwise it goes onto the Additional confirmations screen. On YES
     * the condition is rewritten to require the checkbox variable, and an initially selected
     * checkbox is added unless one with that variable exists. CANCEL returns false; other answers
     * pass.
     */
    private boolean checkConfirmation(ActionConfig an, ExpandableRowHolder rowHolder) {
        BeanDescriptor oBeanDesc = an.getBeanInfo().getBeanDescriptor();
        String confirmationText = ObjectCopier.getStringAttribute(oBeanDesc, "associatedConfirmation", "");
        if (!confirmationText.isEmpty()) {
            StringBuilder msg = new StringBuilder();
            msg.append("Do you wish to query the user ");
            PropertyRow sn = getSelectedNode(rowHolder);
            Bean bean = sn.getProperty().getOrInstantiateBean();
            boolean addCheckbox = bean instanceof FormPanelContainer && !(bean instanceof SystemProgressScreen);
            if (addCheckbox) {
                msg.append("with a check box form component");
            } else {
                msg.append("on the \"Additional confirmations\" screen");
            }
            msg.append("\nwhether this action should be performed or not?");
            // A null row means that screen is not yet in the sequence, so appendScreenNote adds a
            // note about it to the question.
            if (!addCheckbox && addBeanRow(AdditionalConfirmationsScreen.class) == null) {
                appendScreenNote(msg, "Additional confirmations");
            }
            YesNoCancel choice = Dialogs.showEnumDialog(getWindow(), "Create additional confirmation", msg.toString(), YesNoCancel.YES, YesNoCancel.CANCEL, JOptionPane.QUESTION_MESSAGE);
            if (choice == YesNoCancel.YES) {
                if (!addCheckbox) {
                    // When the Additional confirmations screen is already present, YES returns
                    // here, before any condition or checkbox is set.
                    if (hasBean(AdditionalConfirmationsScreen.class)) {
                        return true;
                    }
                    // addBeanRow is retried after addScreen. If it still yields no row, the check
                    // fails.
                    sn = addBeanRow(AdditionalConfirmationsScreen.class);
                    if (sn == null) {
                        addScreen(AdditionalConfirmationsScreen.class);
                        sn = addBeanRow(AdditionalConfirmationsScreen.class);
                        if (sn == null) {
                            return false;
                        }
                    }
                }
                // the action only runs if the confirmation check box is selected
                String varName = getActionVariableName(an.getOrInstantiateBean());
                // Existing condition text is kept as a parenthesised second operand only if it
                // does not end in ';' or '}'; otherwise it is discarded. Example: for class
                // a.b.FooAction with condition "x > 1", the result is
                // context.getBooleanVariable("fooAction") && (x > 1). With condition "return x;"
                // it is just context.getBooleanVariable("fooAction").
                String scriptText = an.getConditionExpression(false).trim();
                if (scriptText.endsWith(";") || scriptText.endsWith("}")) scriptText = "";
                an.setConditionExpression("context.getBooleanVariable(\"" + varName + "\")" + (!scriptText.isEmpty() ? " && (" + scriptText + ")" : ""));
                CheckboxComponent cbc = new CheckboxComponent();
                cbc.setCheckboxText(confirmationText);
                cbc.setInitiallySelected(true);
                cbc.setVariableName(varName);

                // The chosen row's config is cast to BeanScreenConfig. A new checkbox config takes
                // the action's display name as its bean id, plus the descriptor's init and
                // visibility scripts when they are non-empty.
                if (!hasCheckboxVariable(varName, ((BeanScreenConfig) sn.getProperty()).getFormComponentConfigs())) {
                    FormComponentConfig cc = new FormComponentConfig(getConfiguration(), cbc);
                    cc.setBeanId(oBeanDesc.getDisplayName());
                    String associatedConfirmationInitScript = ObjectCopier.getStringAttribute(oBeanDesc, "associatedConfirmationInitScript", "");
                    if (!associatedConfirmationInitScript.isEmpty()) {
                        cc.setInitScript(associatedConfirmationInitScript);
                    }
                    String associatedConfirmationVisibilityScript = ObjectCopier.getStringAttribute(oBeanDesc, "associatedConfirmationVisibilityScript", "");
                    if (!associatedConfirmationVisibilityScript.isEmpty()) {
                        cc.setVisibilityScript(associatedConfirmationVisibilityScript);
                    }
                    ((BeanScreenConfig) sn.getProperty()).getFormComponentConfigs().add(cc);
                }
            } else return choice != YesNoCancel.CANCEL;
        }
        return true;
    }


    /**
     * associatedScreen names a screen class; empty means none. When the sequence has neither the
     * bean nor a row for it, YES adds the screen, CANCEL returns false, and other answers pass.
     * Any exception during the check is printed and the check passes.
     */
    private boolean checkAssociatedScreen(ActionConfig an) {
        String associatedScreen = ObjectCopier.getStringAttribute(an.getBeanInfo().getBeanDescriptor(), "associatedScreen", "");
        if (!associatedScreen.isEmpty()) {
            try {
                Class screenClass = findScreenClass(associatedScreen);
                if (!hasBean(screenClass)) {
                    if (addBeanRow(screenClass) == null) {
                        StringBuilder msg = new StringBuilder();
                        msg.append("This action has an associated screen. Do you wish to add the\n\n");
                        msg.append(getBeanDisplayName(screenClass));
                        msg.append("\n\nscreen to the screen sequence?");
                        YesNoCancel choice = Dialogs.showEnumDialog(getWindow(), "Add associated screen", msg.toString(), YesNoCancel.YES, YesNoCancel.CANCEL, JOptionPane.QUESTION_MESSAGE);
                        if (choice == YesNoCancel.YES) {
                            addScreen(screenClass);
                        } else return choice != YesNoCancel.CANCEL;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Passes at once when there is no preferred screen, when that screen's bean already exists, or
     * when it is the selected screen. Otherwise YES points the row holder at the preferred
     * screen's row, adding the screen first if needed, so the action lands there. If addScreen
     * yields no row, the check passes and the selection stays. CANCEL returns false. Exceptions
     * are printed and the check passes.
     */
    private boolean checkRecommendedAction(ActionConfig an, ExpandableRowHolder rowHolder) {
        String screenName = getPreferredScreenName(an);
        if (!screenName.isEmpty()) {
            try {
                Class preferredTarget = findScreenClass(screenName);
                if (hasBean(preferredTarget)) {
                    return true;
                }
                PropertyRow selNode = getSelectedNode(rowHolder);
                Bean bean = selNode.getProperty().getOrInstantiateBean();
                if (bean.getClass() == preferredTarget) {
                    return true;
                }

                StringBuilder sb = new StringBuilder();
                sb.append("It is recommended that this action is added to the\n\n");
                String screenTitle = getBeanDisplayName(preferredTarget);
                sb.append(screenTitle);
                sb.append("\n\nscreen. Do you wish to add this action to the above screen?");
                PropertyRow screenRow = addBeanRow(preferredTarget);
                if (screenRow == null) {
                    appendScreenNote(sb, screenTitle);
                }

                YesNoCancel choice = Dialogs.showEnumDialog(getWindow(), "Add recommended action", sb.toString(), YesNoCancel.YES, YesNoCancel.CANCEL, JOptionPane.QUESTION_MESSAGE);

                if (choice == YesNoCancel.YES) {
                    if (screenRow == null) {
                        screenRow = addScreen(preferredTarget);
                        if (screenRow == null) {
                            return true;
                        }
                    }
                    rowHolder.setRow(screenRow);
                } else return choice != YesNoCancel.CANCEL;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * INSTALL and CUSTOM share the installer attribute and UNINSTALL uses the uninstaller one; any
     * other mode throws AssertionError. The marker "#startup" maps to StartupScreen's class name.
     * An absent attribute yields "", which callers treat as no preference.
     */
    private String getPreferredScreenName(ActionConfig an) {
        String propertyName;
        final BeanMode screenSequence = getScreenSequence();
        switch (screenSequence) {
            case INSTALL:
            case CUSTOM:
                propertyName = "preferredTargetInstallerScreen";
                break;
            case UNINSTALL:
                propertyName = "preferredTargetUninstallerScreen";
                break;
            default:
                throw new AssertionError(screenSequence);
        }
        String screenName = ObjectCopier.getStringAttribute(an.getBeanInfo().getBeanDescriptor(), propertyName, "");
        if (screenName.equals("#startup")) {
            screenName = StartupScreen.class.getName();
        }
        return screenName;
    }

    /**
     * Climbs from the held row to its nearest SCREEN ancestor. A row that is not a PropertyRow,
     * including null, throws IllegalStateException and aborts the whole chain.
     */
    private PropertyRow getSelectedNode(ExpandableRowHolder rowHolder) {
        ExpandableRow sn = rowHolder.getRow();
        if (sn instanceof PropertyRow) {
            return (PropertyRow) getScreenContext().findAncestorRow((PropertyRow) sn, ConfigType.SCREEN);
        }
        throw new IllegalStateException();
    }

    /**
     * Takes the text after the last '.' and decapitalises it with Introspector.
     * a.b.RunScriptAction gives runScriptAction, URLAction stays URLAction because its first two
     * letters are capitals, and a.Outer$Inner gives outer$Inner.
     */
    private String getActionVariableName(Action action) {
        String className = action.getClass().getName();
        if (className.indexOf('.') > -1) {
            className = className.substring(className.lastIndexOf(".") + 1);
        }
        return Introspector.decapitalize(className);
    }

    /**
     * Bridge from the base class's untyped hook; any config other than ActionConfig throws
     * ClassCastException here.
     */
    @Override
    protected boolean checkPrerequisites(BeanConfig beanConfig, ExpandableRowHolder modulePropertiesHolder) {
        return checkPrerequisites((ActionConfig) beanConfig, modulePropertiesHolder);
    }

    /**
     * Factory hook for the base class; it goes through createActionNode so new actions get the
     * loop-group default.
     */
    @Override
    protected BeanConfig createItem(Bean bean) {
        return createActionNode(bean);
    }
}
