// Stands in for org.pkcs11.jacknji11.CKU (PKCS#11 user types) of the jacknji11 library, which no registry serves.
package org.pkcs11.jacknji11;

public class CKU {
    public static final long SO = 0;
    public static final long USER = 1;
}
