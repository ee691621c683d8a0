/*
 * Adds two XML parsing switches, validation and downloading external entities, to the
 * file-modifying settings. Both are false until set and are returned as stored.
 */
package com.install4j.runtime.beans.actions.xml;

import com.install4j.runtime.beans.actions.files.AbstractModifyFileAction;

/**
 * Base of actions that modify XML files.
 */
public abstract class AbstractModifyXmlFileAction extends AbstractModifyFileAction {
    private boolean downloadExternalEntities;
    private boolean validating;

    public boolean isDownloadExternalEntities() {
        return downloadExternalEntities;
    }

    public void setDownloadExternalEntities(boolean downloadExternalEntities) {
        this.downloadExternalEntities = downloadExternalEntities;
    }

    public boolean isValidating() {
        return validating;
    }

    public void setValidating(boolean validating) {
        this.validating = validating;
    }
}
