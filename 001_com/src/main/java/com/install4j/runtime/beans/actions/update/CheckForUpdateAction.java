/*
 * Holds the URL of the update descriptor. The raw text is stored as given and resolved through
 * replaceVariables on each read, so it may contain installer variables.
 */
package com.install4j.runtime.beans.actions.update;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Downloads the update descriptor from a URL.
 */
public class CheckForUpdateAction extends AbstractInstallAction implements SystemLoaded {
    private String url = "";

    public String getUrl() {
        return replaceVariables(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
