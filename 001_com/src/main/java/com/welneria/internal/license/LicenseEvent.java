/*
 * Carries only its source object to LicenseListener callbacks.
 */
package com.welneria.internal.license;

import java.util.EventObject;

public class LicenseEvent extends EventObject
{
    public LicenseEvent(Object source)
    {
        super(source);
    }
}
