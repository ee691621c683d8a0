package com.install4j.beans.propertypanel;

import com.install4j.api.actions.Action;
import com.install4j.api.beaninfo.ActionInitializer;
import com.install4j.api.beans.Bean;
import com.install4j.api.screens.Screen;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;

import java.awt.Window;
import java.beans.IntrospectionException;
import java.beans.Introspector;

/**
 * Creates the configs for beans that are added in a bean tree and checks them before they are
 * inserted: a subclass may offer to add related screens and actions, and may redirect the
 * insertion through the row holder. The helpers find and add rows in the tree of the selector.
 */
public abstract class BeanActionHelper {

    private final BeanTreeTableSelector selector;

    protected BeanActionHelper(BeanTreeTableSelector selector) {
        this.selector = selector;
    }

    protected abstract BeanConfig createItem(Bean bean);

    /**
     * The config for a new bean, or null if a check refused it.
     */
    public BeanConfig createConfig(Bean bean, ExpandableRowHolder rowHolder) {
        BeanConfig config = createConfig(bean);
        return checkPrerequisites(config, rowHolder) ? config : null;
    }

    protected BeanConfig createConfig(Bean bean) {
        return createItem(bean);
    }

    protected boolean checkPrerequisites(BeanConfig beanConfig, ExpandableRowHolder rowHolder) {
        return checkAssociation(beanConfig, rowHolder);
    }

    protected boolean checkAssociation(BeanConfig beanConfig, ExpandableRowHolder rowHolder) {
        return true;
    }

    protected BeanTreeTableSelector getScreenContext() {
        return selector;
    }

    protected ProjectConfig getConfiguration() {
        return selector.getMainFrame().getProject2();
    }

    protected Window getWindow() {
        return selector.getParentWindow();
    }

    /**
     * The phase of the sequence that is edited.
     */
    protected BeanMode getScreenSequence() {
        return selector.getSelectedPhase();
    }

    /**
     * True while a bean of this class is being added, so that the checks of that addition do not
     * offer it again.
     */
    protected boolean hasBean(Class<? extends Bean> beanClass) {
        return selector.isCreating(beanClass);
    }

    /**
     * The first row of a bean of this class, or null if there is none.
     */
    protected PropertyRow addBeanRow(Class<? extends Bean> beanClass) {
        return selector.findRowOfClass(beanClass);
    }

    /**
     * The first row of a bean of this class within the given row, wrapped beans included.
     */
    protected PropertyRow addBeanRowIn(Class<? extends Bean> beanClass, PropertyRow ancestor) {
        return selector.findRowOfClass(beanClass, ancestor, true);
    }

    /**
     * Adds a new screen of this class to the screen sequence of the selected application.
     */
    protected PropertyRow addScreen(Class<? extends Bean> screenClass) {
        PropertyRow applicationRow = (PropertyRow) selector.findRowOfType(ConfigType.APPLICATION);
        if (applicationRow == null) {
            return null;
        }
        return selector.addBean(screenClass, applicationRow, false);
    }

    /**
     * Adds a new action of this class in the given row, first or last, with an optional condition
     * expression and initializer.
     */
    protected PropertyRow addActionWith(Class<? extends Action> actionClass, PropertyRow parentRow, boolean insertFirst, String conditionExpression, ActionInitializer actionInitializer) {
        PropertyRow row = selector.addBean(actionClass, parentRow, insertFirst);
        if (row != null) {
            BeanConfig config = row.getProperty();
            if (conditionExpression != null && config instanceof ActionConfig) {
                ((ActionConfig) config).setConditionExpression(conditionExpression);
            }
            if (actionInitializer != null) {
                actionInitializer.initializeAction((Action) config.getOrInstantiateBean());
            }
        }
        return row;
    }

    /**
     * Inserts an existing config as the last child of the row.
     */
    protected PropertyRow addConfigItem(BeanConfig config, PropertyRow parentRow) {
        return selector.addElement(config, parentRow, -1);
    }

    @SuppressWarnings("unchecked")
    protected Class<? extends Action> findActionClass(String className) {
        return (Class<? extends Action>) loadClass(className);
    }

    @SuppressWarnings("unchecked")
    protected Class<? extends Screen> findScreenClass(String className) {
        return (Class<? extends Screen>) loadClass(className);
    }

    private Class<?> loadClass(String className) {
        try {
            return getConfiguration().getInstallerGuiConfig().getCustomResources().getCachedClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Bean class not found: " + className, e);
        }
    }

    protected String getBeanDisplayName(Class<?> beanClass) throws IntrospectionException {
        return Introspector.getBeanInfo(beanClass).getBeanDescriptor().getDisplayName();
    }

    protected void appendScreenNote(StringBuilder message, String screenName) {
        message.append("\n\nNote: The \"").append(screenName).append("\" screen is not in the screen sequence yet and will be added.");
    }
}
