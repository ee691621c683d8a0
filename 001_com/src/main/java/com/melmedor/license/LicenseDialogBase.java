/*
 * Supplies the messages the license key dialog shows for expired, invalid, older-release,
 * newer-release and other-product keys, plus warnings. Each choice dialog offers "Enter new key"
 * at index 0 and a second action at index 1. Only index 1 triggers a follow-up: either a support
 * request through the build date's redirect URL, or opening a web page. Subclasses provide the
 * license info, the support address and the web product ID.
 */
package com.melmedor.license;

import com.welneria.internal.license.BaseLicenseInfo;
import com.welneria.internal.license.LicenseKeyDialog;
import com.melmedor.AppUi;
import com.melmedor.ExeApp;
import com.install4j.api.Util;

import java.awt.Component;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public abstract class LicenseDialogBase extends LicenseKeyDialog {
    private String productName;
    private URL productUrl;

    /**
     * productName appears in the message texts, and productUrl is opened only from
     * showLicensePreviousMessage.
     */
    public LicenseDialogBase(Component parent, String productName, URL productUrl) {
        super(parent);
        this.productName = productName;
        this.productUrl = productUrl;
    }

    @Override
    public abstract BaseLicenseInfo getLicenseInfo();

    protected abstract String getSupportEmail();

    protected abstract String getWebProductId();

    @Override
    protected void showLicenseExpiredMessage() {
        AppUi.showInfoDialog(parent, "The license key you entered has already expired.", null, 0);
    }

    @Override
    protected void showLicenseInvalidMessage() {
        int option = AppUi.showOptionDialog(parent, "Invalid license", "The license key you have entered is invalid for this version of " + productName + ".\nIf you believe that this is an error, please\nsend the license key to " + getSupportEmail(), new String[] {"Enter new key", "Send mail"}, 0);
        if (option == 1) {
            // The description is URL-encoded as ISO-8859-1 and wraps the entered key in > and <,
            // so its exact bounds, spaces included, show in the request. Any option other than 1
            // does nothing here.
            ExeApp.getBuildDate().openRedirectUrl("support", "product=" + getWebProductId() + "&type=installation&description=" + URLEncoder.encode("Problem with invalid licence key\nLicense Key: >" + getEnteredKey() + "<", StandardCharsets.ISO_8859_1));
        }
    }

    @Override
    protected void showLicensePreviousMessage() {
        int option = AppUi.showOptionDialog(parent, "Invalid license", "The license key you have entered is only valid for a previous major release of " + productName + ".\nYou can get an evaluation key for the current version at " + ExeApp.HOME_URL, new String[] {"Enter new key", "Visit web site"}, 0);
        if (option == 1) {
            // Opens the URL given by the subclass, while the newer-release case below opens
            // HOME_URL.
            Util.showUrl(productUrl);
        }
    }

    @Override
    protected void showLicenseNewerMessage() {
        int option = AppUi.showOptionDialog(parent, "Invalid license", "The license key you have entered is only valid for a more recent major release of " + productName + ".\nYou can download it on " + ExeApp.HOME_URL, new String[] {"Enter new key", "Visit web site"}, 0);
        if (option == 1) {
            Util.showUrl(ExeApp.HOME_URL);
        }
    }

    @Override
    protected void showLicenseOtherProductMessage() {
        int option = AppUi.showOptionDialog(parent, "Invalid license", "The license key you have entered is only valid for a different product.\nIf you believe that this is an error, please send the license key to\nsupport@vendor.example", new String[] {"Enter new key", "Send mail"}, 0);
        if (option == 1) {
            // Sends the same kind of support request as for an invalid key, with a different
            // description text.
            ExeApp.getBuildDate().openRedirectUrl("support", "product=" + productName + "&type=installation&description=" + URLEncoder.encode("Problem with license key for different product\nLicense Key: >" + getEnteredKey() + "<", StandardCharsets.ISO_8859_1));
        }
    }

    @Override
    protected void showWarningMessage(String message) {
        AppUi.showInfoDialog(parent, message, null, 2);
    }
}
