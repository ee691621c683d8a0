package com.install4j.runtime.beans.actions.jdbc;

public abstract class AbstractJdbcAction extends com.install4j.api.actions.AbstractInstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
