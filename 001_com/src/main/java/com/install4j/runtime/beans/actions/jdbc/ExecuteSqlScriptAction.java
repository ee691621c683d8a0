/*
 * Adds script settings to the JDBC connection settings: the script text or a script file, its
 * encoding, a statement delimiter, and whether to commit each statement or ignore errors.
 * scriptSource chooses between the inline script and the file, and defaults to DIRECT. The text
 * settings go through replaceVariables on read, while scriptFile is returned as stored.
 */
package com.install4j.runtime.beans.actions.jdbc;

import java.io.File;

/**
 * Executes an SQL script given directly or in a file.
 */
public class ExecuteSqlScriptAction extends AbstractJdbcAction {
    /**
     * Both commitEachStatement and ignoreErrors start false.
     */
    private boolean commitEachStatement;
    private String delimiter = "";
    private String encoding = "";
    private boolean ignoreErrors;
    private String script = "";
    /**
     * Null until set, and, like the two flags, returned without variable resolution.
     */
    private File scriptFile;
    private ScriptSource scriptSource = ScriptSource.DIRECT;

    public ScriptSource getScriptSource() {
        return scriptSource;
    }

    public void setScriptSource(ScriptSource scriptSource) {
        this.scriptSource = scriptSource;
    }

    public boolean isCommitEachStatement() {
        return commitEachStatement;
    }

    public void setCommitEachStatement(boolean commitEachStatement) {
        this.commitEachStatement = commitEachStatement;
    }

    public String getDelimiter() {
        return replaceVariables(delimiter);
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getEncoding() {
        return replaceVariables(encoding);
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    public String getScript() {
        return replaceVariables(script);
    }

    public void setScript(String script) {
        this.script = script;
    }

    public File getScriptFile() {
        return scriptFile;
    }

    public void setScriptFile(File scriptFile) {
        this.scriptFile = scriptFile;
    }
}
