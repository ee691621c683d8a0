/*
 * Describes the shared connection settings of the JDBC actions for the install4j IDE: driver
 * class, URL, user, password, extra driver properties and warning logging. Each of these is placed
 * in the "Connection" category and tagged with the "jdbcContainer" hidden key. Subclasses call
 * this constructor, may add the error-messages property and may override categoryMain to move it
 * elsewhere. validateAction checks the same "jdbcContainer" key, so driver and URL are required
 * only when the action is not in that context.
 */
package com.install4j.runtime.beans.actions.jdbc;

import com.install4j.api.actions.Action;
import com.install4j.api.beaninfo.ActionValidator;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.install4j.runtime.beans.mappers.MapPropertyConverter;
import com.install4j.runtime.beans.propertycustomizers.JdbcPropertiesCustomizer;
import com.welneria.internal.annotations.Html;

import java.util.List;

public abstract class AbstractJdbcActionBeanInfo extends SystemActionBeanInfo implements ActionValidator {
    private static final String PROPERTY_JDBC_URL = "jdbcUrl";
    private static final String PROPERTY_USER = "user";
    private static final String PROPERTY_PASSWORD = "password";
    private static final String PROPERTY_JDBC_PROPERTIES = "jdbcProperties";
    private static final String PROPERTY_LOG_WARNINGS = "logWarnings";

    /**
     * Has the same text as the property name; it is passed both to the descriptor and to the
     * MapPropertyConverter below, and that shared value is what ties the converter to this
     * property.
     */
    private static final String CONTEXT_JDBC_PROPERTIES = "jdbcProperties";
    private static final String PROPERTY_DRIVER_CLASS_NAME = "driverClassName";

    private static final String PROPERTY_ERROR_MESSAGES_VARIABLE_NAME = "errorMessagesVariableName";

    protected AbstractJdbcActionBeanInfo(String displayName, @Html String description, Class<? extends AbstractJdbcAction> actionClass) {
        super(displayName, description, "JDBC", true, false, null, actionClass);

        // Each connection descriptor goes through categoryConnection, so it also gets the
        // "jdbcContainer" hidden key.
        addPropertyDescriptor(categoryConnection(Install4JPropertyDescriptor.create(PROPERTY_DRIVER_CLASS_NAME, getBeanClass(), "JDBC Driver class name",
                "The class name of the JDBC driver. The JDBC driver JAR file must be added to the \"Installer-&gt;Custom code &amp; Resources\" step.")));

        addPropertyDescriptor(categoryConnection(Install4JPropertyDescriptor.create(PROPERTY_JDBC_URL, getBeanClass(), "JDBC URL",
                "The JDBC URL that will be used to connect to the database. For example, to connect to a MySQL database named \"test\" and installed locally, the connection string is <tt>jdbc:mysql://localhost/test</tt>.")));

        addPropertyDescriptor(categoryConnection(Install4JPropertyDescriptor.create(PROPERTY_USER, getBeanClass(), "User",
                "The username for connecting to the database. Can be empty if no username is required.")));

        addPropertyDescriptor(categoryConnection(Install4JPropertyDescriptor.create(PROPERTY_PASSWORD, getBeanClass(), "Password",
                "The password for connecting to the database. Can be empty if no password is required.")));

        addPropertyDescriptor(categoryConnection(Install4JPropertyDescriptor.create(PROPERTY_JDBC_PROPERTIES, getBeanClass(), "Additional JDBC properties",
                "Additional properties for configuring the JDBC driver." + BeanInfoUtil.getArrayExpansionHelp("property definitions"), CONTEXT_JDBC_PROPERTIES)));

        addPropertyDescriptor(categoryConnection(Install4JPropertyDescriptor.create(PROPERTY_LOG_WARNINGS, getBeanClass(), "Log warnings",
                "If selected, warnings from the database are logged.")));

        // Registers a converter for the map-valued JDBC properties, keyed by
        // CONTEXT_JDBC_PROPERTIES and using JdbcPropertiesCustomizer.
        BeanInfoUtil.addPropertyConverters(new MapPropertyConverter(CONTEXT_JDBC_PROPERTIES, JdbcPropertiesCustomizer.class), this);
    }

    /**
     * The constructor does not call this, so only subclasses that call it get the error-messages
     * property. The outer hideInJdbcContainerAction call matters: an override of categoryMain may
     * not apply the hidden key itself.
     */
    protected void addErrorMessagesVariableNameProperty() {
        addPropertyDescriptor(hideInJdbcContainerAction(categoryMain(Install4JPropertyDescriptor.create(PROPERTY_ERROR_MESSAGES_VARIABLE_NAME, getBeanClass(), "Variable name for error messages",
                "The name of the variable that will be set with the error messages that were logged during the execution of the action. There may be multiple error messages " +
                        "in the order of occurrence, each error message starts on a new line. If no error occurred, the variable will be set to the empty string.<p>" +
                        "Enter the variable without the installer prefix and the dollar sign.</p>", "variableName"))));
    }

    /**
     * Hook for the category of main settings. The default places them under "Connection" with the
     * hidden key.
     */
    protected Install4JPropertyDescriptor categoryMain(Install4JPropertyDescriptor descriptor) {
        return categoryConnection(descriptor);
    }

    private Install4JPropertyDescriptor categoryConnection(Install4JPropertyDescriptor descriptor) {
        descriptor.setPropertyCategory("Connection");
        return hideInJdbcContainerAction(descriptor);
    }

    /**
     * Marks the descriptor with the "jdbcContainer" key, the same key validateAction checks, and
     * returns it for chaining.
     */
    private Install4JPropertyDescriptor hideInJdbcContainerAction(Install4JPropertyDescriptor descriptor) {
        return descriptor.setActionListHiddenKeys(new String[]{"jdbcContainer"});
    }

    @Override
    public void validateAction(Action action, List<String> actionList) throws BeanValidationException {
        // In the "jdbcContainer" context the connection properties are hidden, so requiring them
        // there would fail validation on fields the user cannot edit.
        if (!actionList.contains("jdbcContainer")) {
            checkNotEmpty(PROPERTY_DRIVER_CLASS_NAME, action);
            checkNotEmpty(PROPERTY_JDBC_URL, action);
        }
    }
}
