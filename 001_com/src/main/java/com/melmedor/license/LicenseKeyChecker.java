/*
 * Validates a license key string by parsing it into a LicenseKey, passing its early error statuses
 * straight through, and otherwise trying a fixed sequence of checks from the base validator. Full
 * checks use the key's prefix joined to its license ID, while short checks use only the ID. The
 * first success ends the search with -1.
 */
package com.melmedor.license;

import com.welneria.internal.license.LicenseKey;

public class LicenseKeyChecker extends LicenseCheckBase {
    public static final int DEFAULT_STATUS = 0;

    @Override
    protected int getKeyType() {
        return DEFAULT_STATUS;
    }

    @Override
    protected char[] getKeyChars() {
        return null;
    }

    /**
     * Statuses -3 and -2 come straight from the key, and a key without a check text gives -3.
     * Otherwise the result is -1 if any listed check succeeds, else -3.
     */
    public int checkKey(String licenseKeyStr) {
        // The parsed key supplies the status, ID, features and prefix, and its status decides
        // before any check runs.
        LicenseKey licenseKey = new LicenseKey(licenseKeyStr);
        int status = licenseKey.getStatus();
        if (status == -3 || status == -2) {
            return status;
        } else {
            String contactId = licenseKey.getLicenseId();
            String licenseeName = licenseKey.getFeatures();
            // Every check below verifies the features text, so a key without it can't pass.
            if (licenseeName == null) {
                return -3;
            } else {
                // The prefix is joined directly to the ID, so prefix AB and ID 123 give AB123.
                String licenseIdSIgnPart = licenseKey.getPrefix() + contactId;
                // The conditional chain runs left to right and stops at the first check that
                // returns true. Twelve verifyKey calls come before three verifyShortKey calls, and
                // -3 results only when all fifteen fail.
                return verifyKey(licenseeName, contactId, licenseIdSIgnPart, 5, 78, 16) ? -1 : (verifyKey(licenseeName, contactId, licenseIdSIgnPart, 63, 41, 88) ? -1 : (verifyKey(licenseeName, contactId, licenseIdSIgnPart, 87, 80, 29) ? -1 : (verifyKey(licenseeName, contactId, licenseIdSIgnPart, 19, 92, 36) ? -1 : (verifyKey(licenseeName, contactId, licenseIdSIgnPart, 52, 44, 7) ? -1 : (verifyKey(licenseeName, contactId, licenseIdSIgnPart, 91, 35, 18) ? -1 : (verifyKey(licenseeName, contactId, licenseIdSIgnPart, 44, 63, 19) ? -1 : (verifyKey(licenseeName, contactId, licenseIdSIgnPart, 74, 17, 23) ? -1 : (verifyKey(licenseeName, contactId, licenseIdSIgnPart, 96, 11, 12) ? -1 : (verifyKey(licenseeName, contactId, licenseIdSIgnPart, 31, 8, 23) ? -1 : (verifyKey(licenseeName, contactId, licenseIdSIgnPart, 14, 55, 3) ? -1 : (verifyKey(licenseeName, contactId, licenseIdSIgnPart, 37, 38, 9) ? -1 : (verifyShortKey(licenseeName, contactId, 3, 7, 19) ? -1 : (verifyShortKey(licenseeName, contactId, 3, 11, 7) ? -1 : (verifyShortKey(licenseeName, contactId, 7, 9, 15) ? -1 : -3))))))))))))));
            }
        }
    }
}
