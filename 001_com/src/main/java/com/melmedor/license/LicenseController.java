/*
 * Handles license entry by opening a LicenseDialog with this handler as its parent, then saving
 * the whole configuration.
 */
package com.melmedor.license;

import com.welneria.internal.license.LicenseHandler;
import com.welneria.internal.license.LicenseKeyDialog;
import com.melmedor.config.MelmedorConfig;

public class LicenseController extends LicenseHandler {
    @Override
    protected LicenseKeyDialog createDialog() {
        return new LicenseDialog(this);
    }

    @Override
    protected void saveSettings() {
        // Any exception from save is caught and discarded, so saving never throws to the caller.
        try {
            MelmedorConfig.getInstance().save();
        } catch (Exception e) {
        }
    }
}
