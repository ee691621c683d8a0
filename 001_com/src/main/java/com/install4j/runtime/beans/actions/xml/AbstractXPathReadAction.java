package com.install4j.runtime.beans.actions.xml;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

import java.io.File;

/**
 * Base of actions that read values from an XML file with an XPath expression.
 */
public abstract class AbstractXPathReadAction extends AbstractInstallAction implements SystemLoaded {
    private File file;
    private boolean namespaceAware;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isNamespaceAware() {
        return namespaceAware;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }
}
