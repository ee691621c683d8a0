/*
 * ApplicationWithPath subclass that reports neither a default Unix mode nor an application mode,
 * since both getters return null.
 */
package com.install4j.beans.propertypanel;

import com.install4j.runtime.beans.applications.ApplicationWithPath;

public class ApplicationWithPathMode extends ApplicationWithPath {
    protected String getDefaultUnixMode() {
        return null;
    }

    public String getApplicationMode() {
        return null;
    }
}
