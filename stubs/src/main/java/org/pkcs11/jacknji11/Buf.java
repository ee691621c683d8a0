// Stands in for org.pkcs11.jacknji11.Buf (buffer helpers) of the jacknji11 library, which no registry serves.
package org.pkcs11.jacknji11;

import java.nio.charset.StandardCharsets;

public class Buf {
    public static byte[] c2b(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }
}
