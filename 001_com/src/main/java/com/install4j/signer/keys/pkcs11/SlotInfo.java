package com.install4j.signer.keys.pkcs11;

/**
 * A slot of a PKCS #11 library: its index and the description and manufacturer it reports.
 */
public class SlotInfo {
    private final int index;
    private final String description;
    private final String manufacturer;

    public SlotInfo(int index, String description, String manufacturer) {
        this.index = index;
        this.description = description;
        this.manufacturer = manufacturer;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return description;
    }

    public String getManufacturer() {
        return manufacturer;
    }
}
