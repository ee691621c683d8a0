// Stands in for org.pkcs11.jacknji11.CKA (a PKCS#11 attribute: type and value) of the jacknji11 library, which
// no registry serves.
package org.pkcs11.jacknji11;

import java.nio.charset.StandardCharsets;

/**
 * Keeps byte arrays as given, strings as UTF-8 and numbers as eight little-endian bytes, other
 * values as null; getValueLong reads up to eight.
 */
public class CKA {
    public static final long CLASS = 0;
    public static final long LABEL = 3;
    public static final long VALUE = 0x11;
    public static final long ID = 0x102;
    public static final long KEY_TYPE = 0x100;

    public final long type;
    private final byte[] value;

    public CKA(long type, Object value) {
        this.type = type;
        if (value instanceof byte[] bytes) {
            this.value = bytes;
        } else if (value instanceof String string) {
            this.value = string.getBytes(StandardCharsets.UTF_8);
        } else if (value instanceof Number number) {
            long l = number.longValue();
            this.value = new byte[8];
            for (int i = 0; i < 8; i++) {
                this.value[i] = (byte)(l >> (8 * i));
            }
        } else {
            this.value = null;
        }
    }

    public byte[] getValue() {
        return value;
    }

    public String getValueStr() {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public Long getValueLong() {
        if (value == null) {
            return null;
        }
        long l = 0;
        for (int i = Math.min(value.length, 8) - 1; i >= 0; i--) {
            l = (l << 8) | (value[i] & 0xff);
        }
        return l;
    }
}
