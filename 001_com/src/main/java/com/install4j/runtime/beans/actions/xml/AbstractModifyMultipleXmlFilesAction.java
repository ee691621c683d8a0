package com.install4j.runtime.beans.actions.xml;

import java.io.File;

/**
 * Base of actions that modify the nodes an XPath expression selects in several XML files.
 */
public abstract class AbstractModifyMultipleXmlFilesAction extends AbstractModifyXmlFileAction {
    private File[] files = new File[0];
    private String xpathExpression = "";

    public File[] getFiles() {
        return files;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    public String getXpathExpression() {
        return replaceVariables(xpathExpression);
    }

    public void setXpathExpression(String xpathExpression) {
        this.xpathExpression = xpathExpression;
    }
}
