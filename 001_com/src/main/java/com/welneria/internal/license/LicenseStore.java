package com.welneria.internal.license;

import com.welneria.internal.util.XmlProperties;

import org.jdom2.Element;

/**
 * The licence as kept in the settings file: a "license" child with the key, name and company.
 */
public abstract class LicenseStore extends License {
    private static final String LICENSE_ELEMENT = "license";
    private boolean modified;

    public void write(Element root) {
        Element element = new Element(LICENSE_ELEMENT);
        XmlProperties.set(element, "key", getStoredKey());
        XmlProperties.set(element, "name", getName());
        XmlProperties.set(element, "company", getCompany());
        root.addContent(element);
        modified = false;
    }

    /**
     * Without a "license" child everything stays as it is.
     */
    public void read(Element root) {
        Element element = root.getChild(LICENSE_ELEMENT);
        if (element != null) {
            setLicenseKey(element.getAttributeValue("key", ""));
            setName(element.getAttributeValue("name", ""));
            setCompany(element.getAttributeValue("company", ""));
        }
    }

    protected String getStoredKey() {
        return super.getLicenseKey();
    }

    /**
     * Marks the values as changed since the settings were last written.
     */
    public void markModified() {
        modified = true;
        fireLicenseChanged();
    }

    public boolean isModified() {
        return modified;
    }
}
