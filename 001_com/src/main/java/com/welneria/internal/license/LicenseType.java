package com.welneria.internal.license;

/**
 * The type of a licence key by its form: the number of '-' separators in it. Simple keys have 2
 * or 3, web keys 3 or 4 and evaluation keys 4 or 5 (see LicenseKey).
 */
public class LicenseType {
    public static int detect(String key) {
        int count = 0;
        for (int i = 0; i < key.length(); i++) {
            if (key.charAt(i) == '-') {
                count++;
            }
        }
        return count;
    }
}
