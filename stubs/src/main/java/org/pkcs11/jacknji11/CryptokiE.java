// Stands in for org.pkcs11.jacknji11.CryptokiE (the PKCS#11 calls that throw CKRException) of the jacknji11
// library, which no registry serves. It hands on to a Cryptoki that has no device: the slot list is empty and
// every call on a slot or session fails.
package org.pkcs11.jacknji11;

public class CryptokiE {
    private final Cryptoki cryptoki;

    public CryptokiE(Cryptoki cryptoki) {
        this.cryptoki = cryptoki;
    }

    private static void check(long ckr) {
        if (ckr != CKR.OK) {
            throw new CKRException(ckr);
        }
    }

    public void Initialize() {
        check(cryptoki.Initialize());
    }

    public void Finalize() {
        check(cryptoki.Finalize());
    }

    public long[] GetSlotList(boolean tokenPresent) {
        return new long[0];
    }

    public CK_SLOT_INFO GetSlotInfo(long slotId) {
        throw new CKRException(CKR.SLOT_ID_INVALID);
    }

    public long OpenSession(long slotId, long flags, Object application, Object notify) {
        throw new CKRException(CKR.SLOT_ID_INVALID);
    }

    public void CloseSession(long session) {
        throw new CKRException(CKR.SESSION_HANDLE_INVALID);
    }

    public void Login(long session, long userType, byte[] pin) {
        check(cryptoki.Login(session, userType, pin));
    }

    public void Logout(long session) {
        throw new CKRException(CKR.SESSION_HANDLE_INVALID);
    }

    public byte[] Sign(long session, CKM mechanism, long key, byte[] data) {
        throw new CKRException(CKR.SESSION_HANDLE_INVALID);
    }

    public long[] FindObjects(long session, CKA... template) {
        throw new CKRException(CKR.SESSION_HANDLE_INVALID);
    }

    public CKA GetAttributeValue(long session, long object, long type) {
        throw new CKRException(CKR.SESSION_HANDLE_INVALID);
    }
}
