/*
 * Configures the license panel with this product's name, edition string, purchase URL and license
 * info from the shared configuration. Each call to getLicenseDialog creates a new
 * LicenseController, so no handler state carries over between uses.
 */
package com.melmedor.license;

import com.welneria.internal.license.BaseLicenseInfo;
import com.welneria.internal.license.LicenseHandler;
import com.welneria.internal.license.LicensePanel;
import com.melmedor.ExeApp;
import com.melmedor.config.MelmedorConfig;

import java.net.URL;

import javax.swing.JComponent;

public class LicenseSetup extends LicensePanel {
    public LicenseSetup(JComponent buttonPanel) {
        super(buttonPanel, false);
    }

    @Override
    protected LicenseHandler getLicenseDialog() {
        return new LicenseController();
    }

    @Override
    protected String getEdition() {
        return ExeApp.VERSION_STRING;
    }

    @Override
    protected BaseLicenseInfo getLicense() {
        return MelmedorConfig.getInstance().getLicenseInfo();
    }

    @Override
    protected URL getPurchaseUrl() {
        return ExeApp.DOWNLOAD_URL;
    }

    @Override
    protected String getProductName() {
        return ExeApp.APP_NAME;
    }
}
