package com.welneria.internal.license;

import java.awt.Component;

/**
 * The licence key with the name and company it is registered to, and the status of its last
 * check: -1 for a permanent key, the remaining days (0 or more) for an evaluation key, or one of
 * the negative error codes of validate.
 */
public abstract class LicenseSettings {
    private String licenseKey = "";
    private String name = "";
    private String company = "";
    private int status = -1;

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey == null ? "" : licenseKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company == null ? "" : company;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Checks the key and returns its status (see the class comment). packetHandler, when given,
     * is told when the same key is in use elsewhere on the network.
     */
    public abstract int validate(Component parent, UdpLicenseSync.PacketHandler packetHandler, boolean ideMode);
}
