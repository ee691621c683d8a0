package com.melmedor.license;

import com.welneria.internal.license.BaseLicenseInfo;
import com.welneria.internal.license.KeyValidator;
import com.melmedor.ExeApp;

public class LicenseInfo extends BaseLicenseInfo {
    /**
     * Length of a key, as reported to the base class.
     */
    private static final int KEY_LENGTH = 11;

    @Override
    protected boolean isLicenseCheckEnabled() {
        return !ExeApp.getBuildDate().isLicenseCheckDisabled();
    }

    @Override
    protected String getEnvironmentVariable() {
        return "MELMEDOR_LICENSE_KEY";
    }

    @Override
    protected int validateKey(String key) {
        // A new checker is made for each call; it keeps no state between checks.
        LicenseKeyChecker checker = new LicenseKeyChecker();
        return checker.checkKey(key);
    }

    @Override
    public String getKeyPrefix() {
        return "E0";
    }

    @Override
    protected int getKeyLength() {
        return KEY_LENGTH;
    }

    @Override
    protected KeyValidator.KeyProcessor getKeyProcessor() {
        // Processing of a key is handed to the application singleton.
        return key -> ExeApp.getBuildDate().processLicenseKey(key);
    }

    @Override
    protected int getKeyVersion() {
        return 0;
    }

    /**
     * Whether the multi-platform edition is in use. An evaluation runs it; the edition of a key
     * can't be read from its form, so a key counts as the Windows edition.
     */
    public boolean isMultiPlatform() {
        return !isLicensed();
    }

    @Override
    protected String getProductId() {
        return "melmedor";
    }
}
