package com.welneria.internal.license;

/**
 * Texts of licence errors without a more specific message.
 */
public class LicenseErrors {
    public static String getDefaultMessage() {
        return LicenseMessages.getMessageOrDefault("license.error.default", "The license key could not be validated.\nPlease check your license key.");
    }
}
