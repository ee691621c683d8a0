// Stands in for org.pkcs11.jacknji11.CKO (PKCS#11 object classes) of the jacknji11 library, which no registry
// serves.
package org.pkcs11.jacknji11;

public class CKO {
    public static final long CERTIFICATE = 1;
    public static final long PRIVATE_KEY = 3;
}
