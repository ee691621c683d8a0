package com.welneria.internal.license;

import java.awt.Component;

/**
 * The licence of one product: the product supplies the key check and its identifiers, this
 * class runs the check. Status values: -1 permanent key, 0 or more the days left of an
 * evaluation key, -3 invalid key, -8 expired evaluation key.
 */
public abstract class BaseLicenseInfo extends LicenseStore {

    protected abstract boolean isLicenseCheckEnabled();

    /**
     * The environment variable that may hold the key when none is stored.
     */
    protected abstract String getEnvironmentVariable();

    /**
     * The status of a key by its form and signature: -1, the days left, -2 expired or -3 invalid.
     */
    protected abstract int validateKey(String key);

    public abstract String getKeyPrefix();

    protected abstract int getKeyLength();

    protected abstract KeyValidator.KeyProcessor getKeyProcessor();

    protected abstract int getKeyVersion();

    protected abstract String getProductId();

    /**
     * The stored key, or the key in the environment variable when none is stored.
     */
    @Override
    public String getLicenseKey() {
        String key = super.getLicenseKey();
        if (key.trim().isEmpty() && getEnvironmentVariable() != null) {
            String fromEnvironment = System.getenv(getEnvironmentVariable());
            if (fromEnvironment != null) {
                return fromEnvironment.trim();
            }
        }
        return key;
    }

    /**
     * The licence id that the key carries, as support requests quote it.
     */
    public String getSerialNumber() {
        return new LicenseKey(getLicenseKey()).getLicenseId();
    }

    @Override
    protected String getStoredKey() {
        return super.getLicenseKey();
    }

    @Override
    public int validate(Component parent, UdpLicenseSync.PacketHandler packetHandler, boolean ideMode) {
        String key = getLicenseKey().trim();
        if (new LicenseKey(key).getStatus() == -3) {
            return -3;
        }
        int status = validateKey(key);
        if (status == -2) {
            return -8;
        }
        if (status < -1) {
            return status;
        }
        // A key may only run once on the network at a time; the handler hears of a second use.
        if (packetHandler != null) {
            UdpLicenseSync.listen(getProductId() + ":" + new LicenseKey(key).getLicenseId(), packetHandler);
        }
        KeyValidator.KeyProcessor processor = getKeyProcessor();
        if (processor != null) {
            processor.process(key);
        }
        return status;
    }
}
