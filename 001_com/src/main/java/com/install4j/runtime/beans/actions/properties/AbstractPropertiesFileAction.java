/*
 * Adds the file encoding to the file-modifying settings of properties-file actions. encoding
 * defaults to JAVA_PROPERTIES. charsetName is stored raw and resolved through replaceVariables
 * each time it is read.
 */
package com.install4j.runtime.beans.actions.properties;

import com.install4j.runtime.beans.actions.files.AbstractModifyFileAction;

/**
 * Base of actions that modify properties files.
 */
public abstract class AbstractPropertiesFileAction extends AbstractModifyFileAction {
    private String charsetName = "";
    private PropertiesFileEncoding encoding = PropertiesFileEncoding.JAVA_PROPERTIES;

    public PropertiesFileEncoding getEncoding() {
        return encoding;
    }

    public void setEncoding(PropertiesFileEncoding encoding) {
        this.encoding = encoding;
    }

    public String getCharsetName() {
        return replaceVariables(charsetName);
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }
}
