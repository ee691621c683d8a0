/*
 * Application subclass that reports no application mode: getApplicationMode always returns null.
 */
package com.install4j.beans.propertypanel;

import com.install4j.runtime.beans.applications.Application;

public class ApplicationModeless extends Application {
    public String getApplicationMode() {
        return null;
    }
}
