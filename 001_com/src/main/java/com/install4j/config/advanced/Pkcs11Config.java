/*
 * Holds the settings for a PKCS#11 token: library path, slot number, certificate source,
 * certificate file and a nested CertificateConfig. Every tag name starts with the prefix passed to
 * the constructor, so several instances can keep their values side by side in one element.
 * writeToXml and readFromXml handle the object's own fields in the same order, then hand the same
 * element to the nested certificate config. The listener overrides add and remove each listener on
 * both this object and the nested config.
 */
package com.install4j.config.advanced;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.settings.CertificateConfig;
import com.install4j.config.settings.CertificateSource;

import java.beans.PropertyChangeListener;

import org.jdom2.Element;

public class Pkcs11Config extends RootedConfig {

    private static final String PKCS11_LIBRARY_TAG = "Pkcs11Library";
    private static final String PKCS11_SLOT_TAG = "Pkcs11Slot";
    private static final String PKCS11_CERTIFICATE_TYPE_TAG = "Pkcs11CertificateType";
    private static final String PKCS11_CERTIFICATE_FILE_TAG = "Pkcs11CertificateFile";
    private static final String PKCS11_IDENTIFIER_TAG = "Pkcs11Identifier";

    private static final String DEFAULT_EMPTY = "";

    private static final CertificateSource DEFAULT_CERTIFICATE_TYPE = CertificateSource.STORE;
    private static final String DEFAULT_EMPTY_TEXT = DEFAULT_EMPTY;
    private static final int DEFAULT_SLOT = 0;

    /**
     * Built once in the constructor, from the prefixed identifier name and the same context; it is
     * final, so it is never replaced.
     */
    private final CertificateConfig identifier;
    /**
     * Prepended to every tag; for example, the prefix abc makes the slot name abcPkcs11Slot.
     */
    private final String prefix;

    private String library = DEFAULT_EMPTY_TEXT;
    private int slot = DEFAULT_SLOT;
    private CertificateSource certificateType = DEFAULT_CERTIFICATE_TYPE;
    private String certificateFile = DEFAULT_EMPTY_TEXT;

    public Pkcs11Config(String prefix, TransformableConfig context) {
        super(context);
        this.prefix = prefix;
        identifier = new CertificateConfig(prefix + PKCS11_IDENTIFIER_TAG, context);
    }

    /**
     * The stored path goes through resolvePath with the caller's expand flag.
     */
    public String getLibraryPath(boolean expand) {
        return resolvePath(library, expand);
    }

    /**
     * Fires under the prefixed property name before storing, so the field still holds the old
     * value while listeners run.
     */
    public void setLibraryPath(String library) {
        firePropertyChange(prefix + PKCS11_LIBRARY_TAG, this.library, library);
        this.library = library;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        firePropertyChange(prefix + PKCS11_SLOT_TAG, this.slot, slot);
        this.slot = slot;
    }

    public CertificateConfig getCertificateConfig() {
        return identifier;
    }

    public CertificateSource getCertificateSource() {
        return certificateType;
    }

    public void setCertificateSource(CertificateSource certificateType) {
        firePropertyChange(prefix + PKCS11_CERTIFICATE_TYPE_TAG, this.certificateType, certificateType);
        this.certificateType = certificateType;
    }

    public String getCertificateFile(boolean expand) {
        return resolvePath(certificateFile, expand);
    }

    public void setCertificateFile(String certificateFile) {
        firePropertyChange(prefix + PKCS11_CERTIFICATE_FILE_TAG, this.certificateFile, certificateFile);
        this.certificateFile = certificateFile;
    }

    public void writeToXml(Element el) {
        writeString(el, prefix + PKCS11_LIBRARY_TAG, library, DEFAULT_EMPTY_TEXT);
        // The slot is written with an int attribute writer and the certificate file with a path
        // writer; reading mirrors this with readInt and readPath.
        writeIntAttribute(el, prefix + PKCS11_SLOT_TAG, slot, DEFAULT_SLOT);
        writeEnum(el, prefix + PKCS11_CERTIFICATE_TYPE_TAG, certificateType, DEFAULT_CERTIFICATE_TYPE);
        writePathAttribute(el, prefix + PKCS11_CERTIFICATE_FILE_TAG, certificateFile, DEFAULT_EMPTY_TEXT);
        // The nested config gets the same element.
        identifier.writeTo(el);
    }

    public void readFromXml(Element el) {
        library = readString(el, prefix + PKCS11_LIBRARY_TAG, library);
        slot = readInt(el, prefix + PKCS11_SLOT_TAG, slot);
        certificateType = (CertificateSource) readEnum(el, prefix + PKCS11_CERTIFICATE_TYPE_TAG, certificateType);
        certificateFile = readPath(el, prefix + PKCS11_CERTIFICATE_FILE_TAG, certificateFile);
        // Each field passes its current value as the fallback, and the nested config reads last,
        // matching the write order.
        identifier.readFrom(el);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        identifier.addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        super.addPropertyChangeListener(propertyName, listener);
        identifier.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        super.removePropertyChangeListener(propertyName, listener);
        identifier.removePropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        identifier.removePropertyChangeListener(listener);
    }
}
