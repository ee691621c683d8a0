// Stands in for org.pkcs11.jacknji11.CKF (PKCS#11 flags) of the jacknji11 library, which no registry serves.
package org.pkcs11.jacknji11;

public class CKF {
    public static final long RW_SESSION = 2;
    public static final long SERIAL_SESSION = 4;
}
