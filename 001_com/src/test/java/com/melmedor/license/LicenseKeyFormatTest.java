package com.melmedor.license;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The key rules as the licence dialog and the launcher's licence check apply them: both call
 * validate, which gives -3 for an invalid key and -8 for an expired evaluation key.
 */
class LicenseKeyFormatTest {

    private static int validate(String key) {
        LicenseInfo info = new LicenseInfo();
        info.setLicenseKey(key);
        return info.validate(null, null, true);
    }

    @Test
    void malformedOrUnsignedKeysAreInvalid() {
        String[] keys = {
                "S-",          // fewer than 3 characters
                "SX-a-b",      // second character is not the separator
                "X-a-b",       // unknown type letter
                "S-ab",        // simple key (A, L, S) with 1 separator instead of 2 or 3
                "L-a-b-c-d",   // simple key with 4 separators
                "W-a-b",       // web key with 2 separators instead of 3 or 4
                "E-a-b-c",     // evaluation key (E, T) with 3 separators instead of 4 or 5
                "A-a-",        // nothing after the last separator
                "S-a-id",      // well formed, but without a check text
                "E-a-2999.01.01-b-id", // dated evaluation key without a check text
        };
        for (String key : keys) {
            assertEquals(-3, validate(key), key);
        }
    }

    @Test
    void evaluationKeysPastTheirDateAreExpired() {
        // The date (year.month.day) is the third segment with 4 separators, the fourth with 5.
        assertEquals(-8, validate("E-a-2000.01.01-b-id#0"));
        assertEquals(-8, validate(" T-a-b-2000.1.1-c-id#0 "));
    }
}
