/*
 * Fills in the product details for the license key dialog and takes the license info from the
 * shared configuration instance. It allows an empty license, hides the floating option, and
 * returns zero or null for the evaluation and version settings.
 */
package com.melmedor.license;

import com.welneria.internal.license.BaseLicenseInfo;
import com.melmedor.ExeApp;
import com.melmedor.config.MelmedorConfig;

import java.awt.Component;

public class LicenseDialog extends LicenseDialogBase {

    public LicenseDialog(Component parent) {
        // TRIAL_URL becomes the base class's productUrl, so it is the page opened from the
        // previous-release message.
        super(parent, ExeApp.APP_NAME, ExeApp.TRIAL_URL);
    }

    @Override
    public BaseLicenseInfo getLicenseInfo() {
        return MelmedorConfig.getInstance().getLicenseInfo();
    }

    @Override
    public String getSupportEmail() {
        return "support@vendor.example";
    }

    @Override
    protected String getWebProductId() {
        return "melmedor";
    }

    @Override
    protected boolean isAllowEmptyLicense() {
        return true;
    }

    @Override
    protected boolean isShowFloating() {
        return false;
    }

    @Override
    protected int getAutoEvalValidity() {
        return 0;
    }

    @Override
    protected String getAutoEvalProduct() {
        return null;
    }

    @Override
    protected int getProductVersion() {
        return 0;
    }
}
