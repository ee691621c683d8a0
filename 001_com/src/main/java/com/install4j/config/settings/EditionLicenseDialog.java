package com.install4j.config.settings;

import com.welneria.internal.license.BaseLicenseInfo;
import com.welneria.internal.license.LicenseHandler;
import com.welneria.internal.license.LicensePage;
import com.welneria.internal.license.LicensePanel;
import com.melmedor.config.MelmedorConfig;
import com.melmedor.license.LicenseController;
import com.install4j.Install4JApplication;
import com.install4j.config.GlobalSettings;
import com.install4j.config.ProjectConfig;

import java.net.URL;

import javax.swing.JComponent;

/**
 * The licence panel of the settings page: the licensee or the evaluation days left of the edition
 * in use, with buttons to enter a key and to purchase.
 */
public class EditionLicenseDialog extends LicensePanel {
    public EditionLicenseDialog(LicensePage page) {
        super(null, true);
    }

    public EditionLicenseDialog(JComponent buttonPanel) {
        super(buttonPanel, true);
    }

    @Override
    protected LicenseHandler getLicenseDialog() {
        return new LicenseController();
    }

    @Override
    protected String getEdition() {
        return GlobalSettings.getInstance().isCustomWidgetsEnabled() ? "Multi-Platform Edition" : "Windows Edition";
    }

    @Override
    protected BaseLicenseInfo getLicense() {
        return MelmedorConfig.getInstance().getLicenseInfo();
    }

    @Override
    protected URL getPurchaseUrl() {
        return Install4JApplication.ORDER_URL;
    }

    @Override
    protected String getProductName() {
        return ProjectConfig.PRODUCT_DIR;
    }
}
