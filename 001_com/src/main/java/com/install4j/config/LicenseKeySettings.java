/*
 * Supplies a license page whose title is fixed text and whose panel is an EditionLicenseDialog
 * bound to this page.
 */
package com.install4j.config;

import com.welneria.internal.license.LicensePage;
import com.welneria.internal.license.LicensePanel;
import com.install4j.config.settings.EditionLicenseDialog;

public class LicenseKeySettings extends LicensePage {
    @Override
    protected String getTitleText() {
        return "install4j License Key";
    }

    @Override
    protected LicensePanel createPanel() {
        return new EditionLicenseDialog(this);
    }
}
