package com.install4j.runtime.beans.actions.jdbc;

/**
 * Executes an SQL script given directly or in a file.
 */
public class ExecuteSqlScriptAction extends AbstractJdbcAction {
    private ScriptSource scriptSource = ScriptSource.DIRECT;

    public ScriptSource getScriptSource() {
        return scriptSource;
    }

    public void setScriptSource(ScriptSource scriptSource) {
        this.scriptSource = scriptSource;
    }
}
