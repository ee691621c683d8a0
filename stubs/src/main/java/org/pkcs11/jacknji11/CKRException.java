// Stands in for org.pkcs11.jacknji11.CKRException (a PKCS#11 error code) of the jacknji11 library, which no registry serves.
package org.pkcs11.jacknji11;

public class CKRException extends RuntimeException {
    private final long ckr;

    public CKRException(long ckr) {
        super("PKCS#11 error 0x" + Long.toHexString(ckr));
        this.ckr = ckr;
    }

    public long getCKR() {
        return ckr;
    }
}
