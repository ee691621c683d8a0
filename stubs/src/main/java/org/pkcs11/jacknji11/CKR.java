// Stands in for org.pkcs11.jacknji11.CKR (PKCS#11 return values) of the jacknji11 library, which no registry serves.
package org.pkcs11.jacknji11;

public class CKR {
    public static final long OK = 0;
    public static final long SLOT_ID_INVALID = 3;
    public static final long SESSION_HANDLE_INVALID = 0xB3;
    public static final long TOKEN_NOT_PRESENT = 0xE0;
    public static final long USER_ALREADY_LOGGED_IN = 0x100;
    public static final long CRYPTOKI_NOT_INITIALIZED = 0x190;
}
