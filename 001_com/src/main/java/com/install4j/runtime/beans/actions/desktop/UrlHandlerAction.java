package com.install4j.runtime.beans.actions.desktop;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Registers a launcher as the handler of a URL scheme.
 */
public class UrlHandlerAction extends AbstractInstallAction implements SystemLoaded {
    private String scheme = "";

    public String getScheme() {
        return replaceVariables(scheme);
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
