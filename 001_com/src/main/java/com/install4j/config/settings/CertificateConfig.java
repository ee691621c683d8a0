/*
 * Stores how a signing certificate is chosen: either by issuer, subject and serial number (SERIAL)
 * or by a label (LABEL), under an XML element whose name the owner supplies. The setFrom methods
 * fill the fields from a certificate or a keystore entry and blank the fields the chosen type does
 * not use. The matches methods compare the stored fields against such sources, and createMatcher
 * and getValue turn the fields into Credentials2 objects. Every setter fires a property change
 * before storing.
 */
package com.install4j.config.settings;

import com.welneria.internal.util.XmlProperties;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.certificates.store.LabelledCertificate;
import com.install4j.certificates.Credentials2;
import com.install4j.signing.certificates.CertificateInfo;
import com.install4j.keystore.KeyStoreCertificates;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;

public class CertificateConfig extends RootedConfig {
    private static final String TYPE_ELEMENT = "type";
    private static final String ISSUER_ELEMENT = "issuer";
    private static final String SERIAL_ELEMENT = "serial";
    private static final String SUBJECT_ELEMENT = "subject";
    private static final String LABEL_ELEMENT = "label";

    private static final KeyType DEFAULT_TYPE = KeyType.SERIAL;
    private static final String DEFAULT_ISSUER = "";
    private static final String DEFAULT_SERIAL = "";
    private static final String DEFAULT_SUBJECT = "";
    private static final String DEFAULT_LABEL = "";

    /**
     * Name of the XML element that writeTo creates and readFrom looks up, so the same class can
     * back differently named elements.
     */
    private final String elementName;
    private @NotNull KeyType type = DEFAULT_TYPE;
    private @NotNull String issuer = DEFAULT_ISSUER;
    private @NotNull String serial = DEFAULT_SERIAL;
    private @NotNull String subject = DEFAULT_SUBJECT;
    private @NotNull String label = DEFAULT_LABEL;

    public CertificateConfig(String elementName, TransformableConfig root) {
        super(root);
        this.elementName = elementName;
    }

    public @NotNull String getIssuer(boolean loadDefault) {
        return resolvePath(issuer, loadDefault);
    }

    public void setIssuer(@NotNull String issuer) {
        firePropertyChange(ISSUER_ELEMENT, this.issuer, issuer);
        this.issuer = issuer;
    }

    public @NotNull String getSerial(boolean loadDefault) {
        return resolvePath(serial, loadDefault);
    }

    public void setSerial(@NotNull String serial) {
        firePropertyChange(SERIAL_ELEMENT, this.serial, serial);
        this.serial = serial;
    }

    public @NotNull KeyType getType() {
        return type;
    }

    public void setType(@NotNull KeyType type) {
        firePropertyChange(TYPE_ELEMENT, this.type, type);
        this.type = type;
    }

    public @NotNull String getLabel(boolean loadDefault) {
        return resolvePath(label, loadDefault);
    }

    public void setLabel(@NotNull String label) {
        firePropertyChange(LABEL_ELEMENT, this.label, label);
        this.label = label;
    }

    public @NotNull String getSubject(boolean loadDefault) {
        return resolvePath(subject, loadDefault);
    }

    public void setSubject(@NotNull String subject) {
        firePropertyChange(SUBJECT_ELEMENT, this.subject, subject);
        this.subject = subject;
    }

    public void setFromCertificate(@NotNull CertificateInfo certificateCredentials, @NotNull KeyType certType) {
        // This is a switch statement, so a KeyType constant without a case here would change
        // nothing, while the switch expressions below would fail to compile instead.
        switch (certType) {
            case SERIAL -> {
                setType(KeyType.SERIAL);
                setIssuer(certificateCredentials.getIssuer());
                setSubject(certificateCredentials.getSubject());
                setSerial(certificateCredentials.getSerial());
                setLabel("");
            }
            case LABEL -> {
                setType(KeyType.LABEL);
                setIssuer("");
                setSubject("");
                setSerial("");
                // A null label from the certificate is stored as an empty string so the field
                // stays non-null.
                setLabel(certificateCredentials.getLabel() != null ? certificateCredentials.getLabel() : "");
            }
        }
    }

    public void setFromKeystoreEntry(@NotNull KeyStoreCertificates.Entry keystoreEntry, @NotNull KeyType certType) {
        // Issuer and subject are blanked for both types, because a keystore entry supplies only a
        // serial and an alias; for SERIAL the config then rests on the serial alone.
        setIssuer("");
        setSubject("");
        switch (certType) {
            case SERIAL -> {
                setType(KeyType.SERIAL);
                setSerial(keystoreEntry.getSerial() != null ? keystoreEntry.getSerial() : "");
                setLabel("");
            }
            case LABEL -> {
                setType(KeyType.LABEL);
                setSerial("");
                setLabel(keystoreEntry.getAlias() != null ? keystoreEntry.getAlias() : "");
            }
        }
    }

    /**
     * Copies the other config's raw fields, not their resolved values, each through its setter so
     * listeners are notified.
     */
    public void copyFrom(CertificateConfig certificateConfig) {
        setType(certificateConfig.getType());
        setIssuer(certificateConfig.issuer);
        setSubject(certificateConfig.subject);
        setSerial(certificateConfig.serial);
        setLabel(certificateConfig.label);
    }

    /**
     * Calls the superclass deepCopy directly, so it does not go through the deepCopy override at
     * the end of this class.
     */
    public CertificateConfig cloneConfig() {
        return (CertificateConfig) super.deepCopy();
    }

    public boolean matchesCertificate(@NotNull CertificateInfo certificateCredentials, @NotNull KeyType certType) {
        // Fails fast when the stored type differs from the requested one. For SERIAL, issuer and
        // subject must match exactly, while serials go through serialsEqual.
        if (type != certType) return false;
        return switch (certType) {
            case SERIAL -> issuer.equals(certificateCredentials.getIssuer()) && subject.equals(certificateCredentials.getSubject())
                    && serialsEqual(serial, certificateCredentials.getSerial());
            case LABEL -> label.equals(certificateCredentials.getLabel());
        };
    }

    public boolean matchesKeystoreEntry(@NotNull KeyStoreCertificates.Entry keystoreEntry, @NotNull KeyType certType) {
        if (type != certType) return false;
        return switch (certType) {
            // Plain string equality here, not serialsEqual, so leading zeros and letter case
            // count.
            case SERIAL -> serial.equals(keystoreEntry.getSerial());
            case LABEL -> label.equals(keystoreEntry.getAlias());
        };
    }

    /**
     * Compares through a matcher built from the fields without loading defaults.
     */
    public boolean matchesFilter(CertificateSource certificateFilter) {
        return createMatcher(false).matches(certificateFilter);
    }

    public void resetToDefaults() {
        setType(DEFAULT_TYPE);
        setIssuer(DEFAULT_ISSUER);
        setSubject(DEFAULT_SUBJECT);
        setSerial(DEFAULT_SERIAL);
        setLabel(DEFAULT_LABEL);
    }

    public void writeTo(Element parent) {
        Element element = new Element(elementName);
        writeValue(element, TYPE_ELEMENT, type, DEFAULT_TYPE);
        writeValue(element, ISSUER_ELEMENT, issuer, DEFAULT_ISSUER);
        writeValue(element, SERIAL_ELEMENT, serial, DEFAULT_SERIAL);
        writeValue(element, SUBJECT_ELEMENT, subject, DEFAULT_SUBJECT);
        writeValue(element, LABEL_ELEMENT, label, DEFAULT_LABEL);
        addElement(element, parent);
    }

    public void readFrom(Element parent) {
        Element element = parent.getChild(elementName);
        if (element == null) return;
        // Each value keeps its current value when its child element is missing, and a missing
        // element leaves the whole config unchanged.
        type = (KeyType) readEnum(element, TYPE_ELEMENT, type);
        issuer = readString(element, ISSUER_ELEMENT, issuer);
        serial = readString(element, SERIAL_ELEMENT, serial);
        subject = readString(element, SUBJECT_ELEMENT, subject);
        label = readString(element, LABEL_ELEMENT, label);
    }

    @Override
    public String toString() {
        return createMatcher(false).getDescription(CertificateSource.STORE);
    }

    /**
     * The configured certificate: a label, or a certificate of a store picked by subject and issuer
     * and shown by its subject.
     */
    public Credentials2 getValue(boolean loadDefaults) {
        // The switch expression must cover every KeyType constant to compile, so adding a type
        // means adding a case here and in createMatcher.
        return switch (type) {
            case LABEL -> new Credentials2.LabelCredentials(getLabel(loadDefaults));
            case SERIAL -> new LabelledCertificate(getSubject(loadDefaults), getSubject(loadDefaults), getIssuer(loadDefaults));
        };
    }

    public Credentials2 createMatcher(boolean loadDefaults) {
        return switch (type) {
            case LABEL -> new Credentials2.LabelCredentials(getLabel(loadDefaults));
            // SERIAL credentials carry only the issuer and the serial; the subject plays no part
            // in the matcher.
            case SERIAL -> new Credentials2.SerialCredentials(getIssuer(loadDefaults), getSerial(loadDefaults));
        };
    }

    /**
     * Ignores leading zeros and letter case: 00ab12 and AB12 reduce to ab12 and AB12, which
     * compare equal. A serial made only of zeros becomes empty, so 0 and 000 are also equal.
     */
    public static boolean serialsEqual(String s1, String s2) {
        String s1Trimmed = stripLeadingZeros(s1);
        String s2Trimmed = stripLeadingZeros(s2);
        return s1Trimmed.equalsIgnoreCase(s2Trimmed);
    }

    private static String stripLeadingZeros(String input) {
        int i;
        // Stops at the first character that is not '0', or at the end of the string, so the result
        // can be empty.
        for (i = 0; i < input.length(); i++) {
            if (input.charAt(i) != '0') {
                break;
            }
        }
        return input.substring(i);
    }

    @Override
    public XmlProperties deepCopy() {
        return copy();
    }
}
