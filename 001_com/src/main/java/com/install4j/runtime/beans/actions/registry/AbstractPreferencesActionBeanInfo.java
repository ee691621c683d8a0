/*
 * Base property setup for Java preference store actions. It fixes the category, passes true for
 * hidden and false for dontSave, and defaults the action's elevation type to ELEVATE.
 */
package com.install4j.runtime.beans.actions.registry;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.welneria.internal.d.i;

public class AbstractPreferencesActionBeanInfo extends SystemActionBeanInfo {
    /**
     * An HTML paragraph meant to be appended to descriptions of package-name properties.
     */
    @i
    protected final static String PACKAGE_ESCAPE_NOTICE = "<p>For your convenience, install4j replaces \".\" with \"/\" and \"_\" with \"-\" in package names to make it possible " +
            "to use the package syntax rather than the path syntax. If you do not want these characters to be replaced, you have to prefix them with a backslash, like \"\\.\"</p>";

    /**
     * Public constructor taking any PreferencesAction class.
     */
    public AbstractPreferencesActionBeanInfo(String displayName, @i String shortDescription, Class<? extends PreferencesAction> beanClass) {
        super(displayName, shortDescription, "Java preference store", true, false, null, beanClass);
        setDefaultActionElevationType(ActionElevationType.ELEVATE, true);
    }
}
