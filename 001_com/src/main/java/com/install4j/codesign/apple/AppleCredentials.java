/*
 * Holds one of three kinds of Apple credentials in one immutable object: an Apple ID with
 * password, a stored keychain profile, or an API key with issuer and key file. The constructor
 * used fixes the type, and fields that do not belong to that type stay null.
 */
package com.install4j.codesign.apple;

import java.io.File;

public class AppleCredentials {
    private static final String PROFILE_PREFIX = "@profile:";

    private final CredentialType type;

    // CredentialType.PASSWORD, CredentialType.KEYCHAIN_PROFILE
    private final String value;

    // CredentialType.PASSWORD only
    private final String password;

    // CredentialType.API_KEY only
    private final String keyId;
    private final String issuerId;
    private final File keyFile;

    public AppleCredentials(String primaryCredential, String password) {
        // A leading "@profile:" selects a keychain profile and the prefix is stripped, so
        // "@profile:notary" stores value "notary"; anything else, null included, is taken as a
        // PASSWORD credential as given.
        type = isKeychainProfile(primaryCredential) ? CredentialType.KEYCHAIN_PROFILE : CredentialType.PASSWORD;
        value = type == CredentialType.KEYCHAIN_PROFILE ? primaryCredential.substring(PROFILE_PREFIX.length()) : primaryCredential;
        this.password = password;
        keyId = null;
        issuerId = null;
        keyFile = null;
    }

    public AppleCredentials(String keyId, String issuerId, File keyFile) {
        type = CredentialType.API_KEY;
        value = null;
        password = null;
        this.keyId = keyId;
        this.issuerId = issuerId;
        this.keyFile = keyFile;
    }

    public CredentialType type() {
        return type;
    }

    public String value() {
        return value;
    }

    public String password() {
        return password;
    }

    public String keyId() {
        return keyId;
    }

    public String issuerId() {
        return issuerId;
    }

    public File keyFile() {
        return keyFile;
    }

    public static boolean isKeychainProfile(String credential) {
        return credential != null && credential.startsWith(PROFILE_PREFIX);
    }

    public enum CredentialType {
        PASSWORD, KEYCHAIN_PROFILE, API_KEY
    }
}
