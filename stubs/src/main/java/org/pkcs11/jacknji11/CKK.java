// Stands in for org.pkcs11.jacknji11.CKK (PKCS#11 key types) of the jacknji11 library, which no registry serves.
package org.pkcs11.jacknji11;

public class CKK {
    public static final long RSA = 0;
    public static final long EC = 3;
}
