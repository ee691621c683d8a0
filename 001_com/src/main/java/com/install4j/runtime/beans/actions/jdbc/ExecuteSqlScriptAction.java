package com.install4j.runtime.beans.actions.jdbc;

public class ExecuteSqlScriptAction extends com.install4j.runtime.beans.actions.jdbc.AbstractJdbcAction {
}
