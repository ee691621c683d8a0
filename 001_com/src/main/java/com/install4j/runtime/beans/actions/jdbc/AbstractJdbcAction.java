/*
 * Collects the connection settings shared by JDBC actions: driver class, URL, user and password,
 * extra driver properties, warning logging and the name of a variable for error messages. Every
 * string setting is kept raw and resolved through replaceVariables on each read, so the result
 * reflects the variable values at the time of that read. Only the properties map and the logging
 * flag are returned as stored.
 */
package com.install4j.runtime.beans.actions.jdbc;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

import java.util.Map;

/**
 * Base of actions that connect to a database through a JDBC driver.
 */
public abstract class AbstractJdbcAction extends AbstractInstallAction implements SystemLoaded {
    private String driverClassName = "";
    private String errorMessagesVariableName = "";
    /**
     * A LinkedHashMap, so the properties keep their insertion order. The getter hands out this
     * live map, so callers that change it change the action, and setJdbcProperties replaces it
     * with whatever map is passed.
     */
    private Map<String, String> jdbcProperties = new java.util.LinkedHashMap<>();
    private String jdbcUrl = "";
    private boolean logWarnings;
    private String password = "";
    private String user = "";

    public String getDriverClassName() {
        return replaceVariables(driverClassName);
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public String getErrorMessagesVariableName() {
        return replaceVariables(errorMessagesVariableName);
    }

    public void setErrorMessagesVariableName(String errorMessagesVariableName) {
        this.errorMessagesVariableName = errorMessagesVariableName;
    }

    public Map<String, String> getJdbcProperties() {
        return jdbcProperties;
    }

    public void setJdbcProperties(Map<String, String> jdbcProperties) {
        this.jdbcProperties = jdbcProperties;
    }

    public String getJdbcUrl() {
        return replaceVariables(jdbcUrl);
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public boolean isLogWarnings() {
        return logWarnings;
    }

    public void setLogWarnings(boolean logWarnings) {
        this.logWarnings = logWarnings;
    }

    public String getPassword() {
        return replaceVariables(password);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUser() {
        return replaceVariables(user);
    }

    public void setUser(String user) {
        this.user = user;
    }
}
