/*
 * Callback for LicenseEvent notifications. It has one method, so a lambda can implement it.
 */
package com.welneria.internal.license;

public interface LicenseListener
{
    void onLicenseEvent(LicenseEvent e);
}
