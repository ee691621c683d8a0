// Stands in for org.pkcs11.jacknji11.Cryptoki (the PKCS#11 calls that return a code) of the jacknji11 library,
// which no registry serves. No native device library is loaded, so no slot and no token exist: every call on
// a session answers "session handle invalid".
package org.pkcs11.jacknji11;

public class Cryptoki {
    public Cryptoki() {
    }

    public Cryptoki(NativeProvider provider) {
    }

    public long Initialize() {
        return CKR.OK;
    }

    public long Finalize() {
        return CKR.OK;
    }

    public long Login(long session, long userType, byte[] pin) {
        return CKR.SESSION_HANDLE_INVALID;
    }
}
