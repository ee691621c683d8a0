/*
 * Opens the base action's "support" URL with a query naming the product, platform, license serial
 * number, licensee name and install4j version.
 */
package com.install4j.actions;

import com.welneria.internal.license.BaseLicenseInfo;
import com.welneria.internal.util.Version;
import com.install4j.Install4JApplication;
import com.install4j.config.GlobalSettings;

public class SupportInfoAction extends UrlAction {
    public SupportInfoAction(String label) {
        super(label, "support");
    }

    @Override
    protected String getQuery() {
        BaseLicenseInfo cfg = GlobalSettings.getInstance().getLicenseInfo();
        // Only the license fields and the version go through encode; the platform string and the
        // fixed product value are appended as they are.
        return "product=install4j&" +
                "platform=" + Version.getPlatform() + "&" +
                "serialno=" + encode(cfg.getSerialNumber()) + "&" +
                "name=" + encode(cfg.getName()) + "&" +
                "version=" + encode(Install4JApplication.VERSION_STRING);
    }
}
