/*
 * Describes how a key is picked out of a store and answers whether that pick fits the STORE case,
 * where no certificate is named, or another case, where one is. Each subclass names a certificate
 * its own way: Pair through subject and issuer getters that subclasses override, LabelCredentials
 * by label, and SerialCredentials by issuer and serial. An empty name means the first certificate,
 * and supports then returns true for STORE only. equals compares the naming values, so an open
 * store can be matched against the credentials that are asked for.
 */
package com.install4j.certificates;

import com.install4j.config.settings.CertificateSource;

import java.util.Objects;

/**
 * What picks a key out of a key store: passwords and, optionally, the certificate by label or by
 * issuer and serial. With no certificate given the first one of the store is taken.
 */
public abstract class Credentials2 {

    public String getSubjectName() {
        // Empty by default. An empty string means no subject is named, which supports and key
        // matching treat as the first certificate.
        return "";
    }

    public String getIssuerName() {
        return "";
    }

    /**
     * STORE: no certificate is named, the store's first key is used; FILE: a certificate is named.
     */
    public abstract boolean supports(CertificateSource source);

    public boolean hasSource(CertificateSource source) {
        return supports(source);
    }

    public abstract String getDescription(CertificateSource source);

    /**
     * Another credentials object matches when it names the same certificate; a certificate source
     * matches when these credentials support it.
     */
    public boolean matches(Object other) {
        // The pattern matches the settings enum imported here, not the certificates base class
        // that has the same simple name.
        if (other instanceof CertificateSource source) {
            return supports(source);
        }
        return equals(other);
    }

    public static class Pair extends Credentials2 {
        private final String password;
        private final String keyPassword;

        public Pair(String password, String keyPassword) {
            this.password = password;
            this.keyPassword = keyPassword;
        }

        public String getPassword() {
            return password;
        }

        public String getKeyPassword() {
            return keyPassword;
        }

        @Override
        public boolean supports(CertificateSource source) {
            // True for STORE exactly when neither subject nor issuer is named. Example: subject
            // "CN=A" with issuer "" supports every source except STORE.
            return (source == CertificateSource.STORE) == (getSubjectName().isEmpty() && getIssuerName().isEmpty());
        }

        @Override
        public String getDescription(CertificateSource source) {
            // Decides by supports(STORE) rather than by the given source, so the text depends only
            // on the names that are set.
            return supports(CertificateSource.STORE) ? "first certificate" : getSubjectName() + " issued by " + getIssuerName();
        }

        @Override
        public boolean equals(Object o) {
            // The getClass check keeps a Pair from equalling a subclass such as KeySelection;
            // subject and issuer are read through the getters so that subclass values are
            // compared.
            return o instanceof Pair pair && getClass() == o.getClass() && Objects.equals(password, pair.password) && Objects.equals(keyPassword, pair.keyPassword)
                    && getSubjectName().equals(pair.getSubjectName()) && getIssuerName().equals(pair.getIssuerName());
        }

        @Override
        public int hashCode() {
            // Hashes the same four values that equals compares, keeping the equals and hashCode
            // contract.
            return Objects.hash(password, keyPassword, getSubjectName(), getIssuerName());
        }
    }

    /**
     * A key of a PKCS #11 token chosen by subject and issuer, with the token PIN.
     */
    public static class KeySelection extends Pair {
        private final String subjectName;
        private final String issuerName;

        public KeySelection(String pin, String subjectName, String issuerName) {
            // The PIN serves as both the store password and the key password.
            super(pin, pin);
            // Null becomes the empty string, so the getters never return null and equals and
            // supports can call methods on them.
            this.subjectName = subjectName == null ? "" : subjectName;
            this.issuerName = issuerName == null ? "" : issuerName;
        }

        @Override
        public String getSubjectName() {
            return subjectName;
        }

        @Override
        public String getIssuerName() {
            return issuerName;
        }
    }

    public static class LabelCredentials extends Credentials2 {
        private final String label;

        public LabelCredentials(String label) {
            this.label = label == null ? "" : label;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public boolean supports(CertificateSource source) {
            // An empty label supports only STORE; any other label supports every source except
            // STORE.
            return (source == CertificateSource.STORE) == label.isEmpty();
        }

        @Override
        public String getDescription(CertificateSource source) {
            return label.isEmpty() ? "first certificate" : "label " + label;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof LabelCredentials other && label.equals(other.label);
        }

        @Override
        public int hashCode() {
            return label.hashCode();
        }
    }

    public static class SerialCredentials extends Credentials2 {
        private final String issuer;
        private final String serial;

        public SerialCredentials(String issuer, String serial) {
            this.issuer = issuer == null ? "" : issuer;
            this.serial = serial == null ? "" : serial;
        }

        @Override
        public String getIssuerName() {
            return issuer;
        }

        public String getSerial() {
            return serial;
        }

        @Override
        public boolean supports(CertificateSource source) {
            // Only the serial decides, so an issuer given with an empty serial still means the
            // first certificate.
            return (source == CertificateSource.STORE) == serial.isEmpty();
        }

        @Override
        public String getDescription(CertificateSource source) {
            return serial.isEmpty() ? "first certificate" : "serial " + serial + " issued by " + issuer;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SerialCredentials other && issuer.equals(other.issuer) && serial.equals(other.serial);
        }

        @Override
        public int hashCode() {
            return Objects.hash(issuer, serial);
        }
    }
}
