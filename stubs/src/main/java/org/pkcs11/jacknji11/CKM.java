// Stands in for org.pkcs11.jacknji11.CKM (a PKCS#11 mechanism) of the jacknji11 library, which no registry serves.
package org.pkcs11.jacknji11;

public class CKM {
    public static final long RSA_PKCS = 1;
    public static final long ECDSA = 0x1041;

    public final long mechanism;

    public CKM(long mechanism) {
        this.mechanism = mechanism;
    }
}
